/*
 * Shows and edits one camera's settings: camera and microphone on/off, picture orientation, IR
 * light mode, and a light schedule kept as time policy 20. initData reads the Device extra and
 * calls loadData, which fetches the policy list and the camera info from the SDK and fills the
 * rows. The orientation and light-mode rows open sub-screens whose result listener calls loadData
 * again. The light schedule is edited in memory on currentLightBean through the stay-open row, the
 * timer row and the AlarmTimeSelectActivity result, and it is only sent to the device when the
 * title bar's right button is pressed.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;

import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.CameraBean;
import com.evlevio.smarthome.viewer.bean.config.TimePolicyBean;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.constant.IRModeEnum;
import com.hjq.toast.ToastUtils;
import com.hjq.widget.layout.SettingBar;
import com.hjq.widget.view.SwitchButton;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.zjviewer.bean.Device;

import java.util.List;

import timber.log.Timber;

/**
 * 设备功能设置
 */
public class DeviceFunctionSettingActivity extends AppActivity {

    /**
     * Extra key shared by start, which writes the Device, and initData, which reads it back.
     */
    private static final String DEVICE = "device";
    private SettingBar sbDeviceFrame;
    private SettingBar sbLightSource;
    private SettingBar sbLightStayOpen;
    private SettingBar sbLightTimer;
    private SwitchButton sbLightSwitch;
    private SwitchButton sbDeviceSwitch;
    private SwitchButton sbVoiceSwitch;
    private Device mDevice;
    /**
     * Filled by loadData; the frame and light-source clicks read its current values, so it must be
     * loaded before those rows are clicked.
     */
    private CameraBean cameraBean;
    /**
     * Holds the policy with id 20 from the last getLightPolicy run. It stays null when the device
     * has none, and both save and the timer row then stop with a failure toast.
     */
    private TimePolicyBean currentLightBean;

    public static void start(Context context, Device device) {
        Intent intent = new Intent(context, DeviceFunctionSettingActivity.class);
        intent.putExtra(DEVICE, device);
        // Starting an activity from a context that is not an Activity, such as an application
        // context, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_function_setting_activity;
    }

    @Override
    protected void initView() {
        sbDeviceSwitch = findViewById(R.id.sb_device_switch);
        sbVoiceSwitch = findViewById(R.id.sb_voice_switch);
        sbDeviceFrame = findViewById(R.id.sb_device_frame);
        sbLightSource = findViewById(R.id.sb_light_source);
        sbLightSwitch = findViewById(R.id.sb_light_switch);
        sbLightStayOpen = findViewById(R.id.sb_light_stay_open);
        sbLightTimer = findViewById(R.id.sb_light_timer);
        // Only these four rows go through onClick; the three switches get their own listeners
        // below.
        setOnClickListener(sbDeviceFrame, sbLightSource, sbLightStayOpen, sbLightTimer);
        // Sends the switch's checked state, read at click time, straight to the device; unlike the
        // light schedule, no save button is involved and only a toast reports the outcome.
        sbDeviceSwitch.setOnClickListener(view -> ZJViewerSdk.getInstance().newDeviceInstance(mDevice.getDeviceId()).setCameraOpenFlag(sbDeviceSwitch.isChecked(), new IResultCallback() {
            @Override
            public void onSuccess() {
                toast("设置成功");
            }

            @Override
            public void onError(int errorCode) {
                toast("设置失败，错误码=" + errorCode);
            }
        }));//打开关闭摄像头
        sbVoiceSwitch.setOnClickListener(view -> ZJViewerSdk.getInstance().newDeviceInstance(mDevice.getDeviceId()).setMicOpenFlag(sbVoiceSwitch.isChecked(), new IResultCallback() {
            @Override
            public void onSuccess() {
                toast("设置成功");
            }

            @Override
            public void onError(int errorCode) {
                toast("设置失败，错误码=" + errorCode);
            }
        }));//打开关闭语音
        // Timer and stay-open rows are only shown while the light switch is on; the switch state
        // itself is only saved later by onRightClick.
        sbLightSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> {
            if (isChecked) {
                sbLightTimer.setVisibility(View.VISIBLE);
                sbLightStayOpen.setVisibility(View.VISIBLE);
            } else {
                sbLightTimer.setVisibility(View.GONE);
                sbLightStayOpen.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initData() {
        // mDevice must be set before loadData, which reads its device id.
        mDevice = getSerializable(DEVICE);
        loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == sbDeviceFrame) {
            // Both sub-screens start from the value currently in cameraBean and reload everything
            // when they report a result, so the row texts then show what the device holds.
            DeviceFrameSettingActivity.start(this, mDevice, cameraBean.getCurInversionType(), () -> {
                loadData();
            });
        }
        if (v == sbLightSource) {
            DeviceLightSourceSettingActivity.start(this, mDevice, cameraBean.getCurIRWorkMode(), () -> {
                loadData();
            });
        }
        // Choosing stay-open fills this row's text with 00:00-23:59 and the every-day label, and
        // it empties the timer text; onRightClick later detects stay-open by that non-empty text.
        if (v == sbLightStayOpen) {
            sbLightStayOpen.setRightDrawable(R.drawable.ic_selected);
            sbLightTimer.setRightDrawable(null);
            sbLightTimer.setRightText("");
            parseTime(0, 86399, 127, sbLightStayOpen);
        }
        if (v == sbLightTimer) {
            // As on save, a camera without a light schedule (policy 20) has no timer to pick.
            if (currentLightBean == null) {
                ToastUtils.show("设置失败");
                return;
            }
            sbLightTimer.setRightDrawable(R.drawable.ic_selected);
            sbLightStayOpen.setRightDrawable(null);
            sbLightStayOpen.setRightText("");
            // Shows the stored period, then opens the picker with request code 1, which
            // onActivityResult matches to copy the chosen times back.
            parseTime(currentLightBean.getStartTime(), currentLightBean.getEndTime(), currentLightBean.getWeekFlag(), sbLightTimer);
            AlarmTimeSelectActivity.start(this, currentLightBean.getStartTime(), currentLightBean.getEndTime(), currentLightBean.getWeekFlag(), 1);
        }
    }

    private void loadData() {

        // Loads the light policy first, then reads the camera info synchronously. An inversion
        // type other than 1 or 2, or an IR mode other than AUTO or IR, leaves that row's text as
        // it was.
        getLightPolicy(mDevice.getDeviceId());

        cameraBean = ZJViewerSdk.getInstance().newDeviceInstance(mDevice.getDeviceId()).getCamInfo();
        sbDeviceSwitch.setChecked(cameraBean.isCameraOpenFlag());
        sbVoiceSwitch.setChecked(cameraBean.isMicOpenFlag());

        if (cameraBean.getCurInversionType() == 1) {
            sbDeviceFrame.setRightText("摄像机正着放");
        } else if (cameraBean.getCurInversionType() == 2) {
            sbDeviceFrame.setRightText("摄像机倒着放");
        }
        if (cameraBean.getCurIRWorkMode() == IRModeEnum.AUTO) {
            sbLightSource.setRightText("智能模式");
        } else if (cameraBean.getCurIRWorkMode() == IRModeEnum.IR) {
            sbLightSource.setRightText("红外模式");
        }

    }

    @Override
    public void onRightClick(View v) {
        if (currentLightBean == null) {
            ToastUtils.show("设置失败");
            return;
        }
        // The on/off state always comes from the switch, whichever period is chosen.
        currentLightBean.setOpenFlag(sbLightSwitch.isChecked());
        // Stay-open is read from the UI: a non-empty stay-open text overrides the stored period
        // with 0 to 86399 seconds on all seven days (mask 127). Otherwise the period that was
        // loaded or picked for the timer row is kept.
        if (sbLightStayOpen.getRightText() != null && !sbLightStayOpen.getRightText().equals("")) {
            currentLightBean.setWeekFlag(0b1111111);
            currentLightBean.setStartTime(0);
            currentLightBean.setEndTime(86399);
        }
        setLightPolicy(mDevice.getDeviceId(), currentLightBean);
    }

    private void getLightPolicy(String deviceId) {
        List<TimePolicyBean> timePolicyBeanList = ZJViewerSdk.getInstance().newPolicyInstance(deviceId).getTimePolicyInfo();//获取当前设备的所有定时设置信息
        // Scans all time policies for id 20. If several match, the last one wins, since each match
        // overwrites currentLightBean and the row texts.
        for (TimePolicyBean timePolicyBean : timePolicyBeanList) {
            if (timePolicyBean.getPolicyId() == 20) {
                Timber.e("timePolicyBean:::%s", timePolicyBean);

                sbLightSwitch.setChecked(timePolicyBean.isOpenFlag());

                currentLightBean = timePolicyBean;

                // When the light is off, the selection marks and texts are not touched, so they
                // keep their layout or earlier state.
                if (timePolicyBean.isOpenFlag()) {
                    // Only an exact whole day (0 to 86399 s) on all seven day bits (127) counts as
                    // stay-open; any other period is shown on the timer row.
                    if (timePolicyBean.getStartTime() == 0 && timePolicyBean.getEndTime() == 86399 && timePolicyBean.getWeekFlag() == 127) {//每天全天常开
                        parseTime(currentLightBean.getStartTime(), currentLightBean.getEndTime(), currentLightBean.getWeekFlag(), sbLightStayOpen);
                        sbLightStayOpen.setRightDrawable(R.drawable.ic_selected);
                        sbLightTimer.setRightDrawable(null);
                        sbLightTimer.setRightText("");
                    } else {
                        parseTime(currentLightBean.getStartTime(), currentLightBean.getEndTime(), currentLightBean.getWeekFlag(), sbLightTimer);//自定义定时时段
                        sbLightTimer.setRightDrawable(R.drawable.ic_selected);
                        sbLightStayOpen.setRightDrawable(null);
                        sbLightStayOpen.setRightText("");
                        parseTime(currentLightBean.getStartTime(), currentLightBean.getEndTime(), currentLightBean.getWeekFlag(), sbLightTimer);
                    }
                }
            }
        }
    }

    private void setLightPolicy(String deviceId, TimePolicyBean timePolicyBean) {
        // Sends the edited policy asynchronously; the result is only shown as a toast and nothing
        // is reloaded.
        ZJViewerSdk.getInstance().newPolicyInstance(deviceId).setTimerPolicy(timePolicyBean, new IResultCallback() {
            @Override
            public void onSuccess() {
                toast("设置成功");
            }

            @Override
            public void onError(int errorCode) {
                toast("设置失败，错误码=" + errorCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (data != null) {
                // Each missing extra falls back to 0. The new values stay local until onRightClick
                // sends them.
                currentLightBean.setStartTime(data.getIntExtra("startTime", 0));
                currentLightBean.setEndTime(data.getIntExtra("endTime", 0));
                currentLightBean.setWeekFlag(data.getIntExtra("weekFlag", 0));
                parseTime(currentLightBean.getStartTime(), currentLightBean.getEndTime(), currentLightBean.getWeekFlag(), sbLightTimer);
            }
        }

    }

    /**
     * Bit i stands for days[i], so bit 0 is Monday. Mask 127, all seven bits, gives the every-day
     * label. Any other mask lists each set day followed by a comma: 5 (bits 0 and 2) gives the
     * Monday and Wednesday labels with a trailing comma, and 0 gives an empty string.
     */
    public static String getSelectedDays(int bitMask) {
        if (bitMask == 127) {
            return "每天";
        } else {
            String[] days = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日",};
            StringBuilder selectedDays = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                if ((bitMask & (1 << i)) != 0) {
                    selectedDays.append(days[i]).append(",");
                }
            }
            return selectedDays.toString();
        }
    }

    /**
     * Times are seconds since midnight, and the minute is total minutes minus whole hours: 3661
     * gives 01:01, 86399 gives 23:59, and leftover seconds are dropped. The row text is the
     * period, a line break, then the getSelectedDays label for the mask.
     */
    private void parseTime(int startTime, int endTime, int weekFlag, SettingBar settingBar) {
        int startHour = (startTime / 3600);
        int startMinuteTemp = ((startTime / 60) - startHour * 60);
        int endHour = (endTime / 3600);
        int endMinuteTemp = ((endTime / 60) - endHour * 60);
        String time = String.format("%02d:%02d", startHour, startMinuteTemp) + "-"
                + String.format("%02d:%02d", endHour, endMinuteTemp);
        settingBar.setRightText((time + "\n") + getSelectedDays(weekFlag));
    }
}
