/*
 * Shows and edits a device's alarm (guard) policy. initData reads the policy list from the viewer
 * SDK, copies the entry whose id is 100 into an AlarmSettingBean, and fills the switches and
 * setting bars from it. Switch listeners and the sub-screens for sensitivity, schedule and region
 * then write user changes back into that bean. On the title bar's right button, setAlarmPolicy
 * merges the bean into the kept AlarmPolicyBean and sends it back through the SDK. Both mutable
 * fields stay null if the SDK returns no policies, so every edit path checks them first.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.StringUtils;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.AlarmPolicyBean;
import com.evlevio.smarthome.viewer.bean.config.FenceInfoBean;
import com.evlevio.smarthome.viewer.bean.config.PolicyEventBean;
import com.evlevio.smarthome.viewer.bean.output.OutputBean;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.google.gson.Gson;
import com.hjq.widget.layout.SettingBar;
import com.hjq.widget.view.SwitchButton;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.zjviewer.bean.AlarmPolicyEventParam;
import com.brasarix.ikan2.zjviewer.bean.AlarmPolicyProp;
import com.brasarix.ikan2.zjviewer.bean.AlarmSettingBean;
import com.brasarix.ikan2.zjviewer.bean.Device;

import java.util.List;

import timber.log.Timber;

/**
 * @description 设备警戒设置
 */
public class DeviceAlarmSettingActivity extends AppActivity {
    private static final String TAG = "DeviceAlarmSettingActivity";
    
    /**
     * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK on Android,
     * so the flag is added only in that case.
     */
    public static void start(Context context, Device bean) {
        Intent intent = new Intent(context, DeviceAlarmSettingActivity.class);
        intent.putExtra(DEVICE, bean);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_alarm_setting_activity;
    }

    private static final String DEVICE = "device";

    private Device mDevice;
    /**
     * The SDK policy object for id 100; it is mutated in place and sent back on save, so fields
     * this screen does not edit keep their device values.
     */
    private AlarmPolicyBean alarmPolicyBean;
    /**
     * Editable copy of the policy's fields; null until initData finds a non-empty policy list.
     */
    private AlarmSettingBean alarmSettingBean;

    private SwitchButton sbAlarmSwitch;
    private LinearLayout llAlarm;
    private SwitchButton sbMotionSwitch;
    private SwitchButton sbHumanoidSwitch;
    private SwitchButton sbPersonSwitch;
    private SettingBar sbSensitivity;
    private SwitchButton sbBuzzerSwitch;
    private SettingBar sbTimeDuration;
    private SettingBar sbAlarmRegion;

    @Override
    protected void initView() {
        sbAlarmSwitch = findViewById(R.id.sb_alarm_switch);
        llAlarm = findViewById(R.id.ll_alarm);
        sbMotionSwitch = findViewById(R.id.sb_motion_switch);
        sbHumanoidSwitch = findViewById(R.id.sb_humanoid_switch);
        sbPersonSwitch = findViewById(R.id.sb_person_switch);
        sbSensitivity = findViewById(R.id.sb_sensitivity);
        sbBuzzerSwitch = findViewById(R.id.sb_buzzer_switch);
        sbTimeDuration = findViewById(R.id.sb_time_duration);
        sbAlarmRegion = findViewById(R.id.sb_alarm_region);
        setOnClickListener(sbSensitivity, sbTimeDuration, sbAlarmRegion);
        // Turning the master switch off hides the whole detail container; each listener guards
        // against a null bean because initData may have returned early.
        sbAlarmSwitch.setOnCheckedChangeListener((view, isChecked) -> {
            llAlarm.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (alarmSettingBean != null) {
                alarmSettingBean.openFlag = isChecked;
            }
        });
        sbMotionSwitch.setOnCheckedChangeListener((view, isChecked) -> {
            if (alarmSettingBean != null) {
                // Status flags are kept as the strings "1"/"0", matching the format read from and
                // written to the policy's prop JSON.
                alarmSettingBean.motionStatus = isChecked ? "1" : "0";
            }
        });
        sbHumanoidSwitch.setOnCheckedChangeListener((view, isChecked) -> {
            if (alarmSettingBean != null) {
                alarmSettingBean.humanStatus = isChecked ? "1" : "0";
            }
        });
        sbPersonSwitch.setOnCheckedChangeListener((view, isChecked) -> {
            if (alarmSettingBean != null) {
                alarmSettingBean.faceStatus = isChecked ? "1" : "0";
            }
        });
        sbBuzzerSwitch.setOnCheckedChangeListener((view, isChecked) -> {
            if (alarmSettingBean != null) {
                alarmSettingBean.buzzerStatus = isChecked ? "1" : "0";
            }
        });
    }

    @Override
    protected void initData() {
        mDevice = getSerializable(DEVICE);
        // An empty or null list leaves both alarmPolicyBean and alarmSettingBean null, and the
        // rest of the screen keeps its layout defaults.
        List<AlarmPolicyBean> alarmPolicyList = ZJViewerSdk.getInstance().newPolicyInstance(mDevice.getDeviceId()).getAlarmPolicyInfo();
        if (alarmPolicyList == null || alarmPolicyList.size() == 0) {
            return;
        }
        Timber.tag("Gson").e(new Gson().toJson(alarmPolicyList));
        alarmSettingBean = new AlarmSettingBean();
        // Only policies with id 100 are copied; if several matched, the last one would win.
        for (AlarmPolicyBean bean : alarmPolicyList) {
            if (bean.getPolicyId() == 100) {
                this.alarmPolicyBean = bean;
                alarmSettingBean.openFlag = bean.isOpenFlag();
                // The prop field is a JSON string holding the Motion, Human and Face sections;
                // sensitivity comes from the Motion section.
                AlarmPolicyProp alarmPolicyProp = new Gson().fromJson(bean.getProp(), AlarmPolicyProp.class);
                alarmSettingBean.motionStatus = alarmPolicyProp.Motion.Status;
                alarmSettingBean.humanStatus = alarmPolicyProp.Human.Status;
                alarmSettingBean.faceStatus = alarmPolicyProp.Face.Status;
                alarmSettingBean.sensitive = alarmPolicyProp.Motion.Sensitive;
                List<PolicyEventBean> policyEventList = bean.getPolicyEventList();
                // Every event overwrites the schedule fields, so with several events the bean
                // holds the last event's week flag and times.
                for (PolicyEventBean eventBean : policyEventList) {
                    List<OutputBean> outputBeans = eventBean.getOutputList();
                    alarmSettingBean.weekFlag = eventBean.getWeekFlag();
                    alarmSettingBean.startTime = eventBean.getStartTime();
                    alarmSettingBean.endTime = eventBean.getEndTime();
                    for (OutputBean output : outputBeans) {
                        // 1009：蜂鸣器输出
                        if (output.getIoTType() == 1009) {
                            // The buzzer state is the CtrlType of that output's JSON param, reused
                            // directly as the "1"/"0" switch value.
                            AlarmPolicyEventParam buzzerParam = new Gson().fromJson(output.getParam(), AlarmPolicyEventParam.class);
                            alarmSettingBean.buzzerStatus = buzzerParam.CtrlType;
                        }
                    }
                }
            }
        }
        Timber.tag(TAG).e("alarmSettingBean:%s", new Gson().toJson(alarmSettingBean));
        // An empty fence list is shown as the whole area, any fence as a custom area.
        List<FenceInfoBean> fenceInfoBeans = ZJViewerSdk.getInstance().newPolicyInstance(mDevice.getDeviceId()).getFenceInfo(mDevice.getDeviceId()).getFenceList();
        sbAlarmRegion.setRightText(fenceInfoBeans.isEmpty() ? "全部区域" : "自定义区域");
        sbTimeDuration.setRightText(parseTime(alarmSettingBean.startTime, alarmSettingBean.endTime) + "\n" + getSelectedDays(alarmSettingBean.weekFlag));
        sbAlarmSwitch.setChecked(alarmSettingBean.openFlag);
        sbMotionSwitch.setChecked("1".equals(alarmSettingBean.motionStatus));
        sbHumanoidSwitch.setChecked("1".equals(alarmSettingBean.humanStatus));
        sbPersonSwitch.setChecked("1".equals(alarmSettingBean.faceStatus));
        sbBuzzerSwitch.setChecked("1".equals(alarmSettingBean.buzzerStatus));
        sbSensitivity.setRightText(getSensitiveText(alarmSettingBean.sensitive));
    }

    /**
     * Bit i of weekFlag selects days[i], Monday at bit 0 through Sunday at bit 6; 127 has all
     * seven bits set. Example: weekFlag 5 has bits 0 and 2, giving "周一,周三,".
     */
    public static String getSelectedDays(int weekFlag) {
        if (weekFlag == 127) {
            return "每天";
        }
        String[] days = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        StringBuilder selectedDays = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if ((weekFlag & (1 << i)) != 0) {
                selectedDays.append(days[i]).append(",");
            }
        }
        return selectedDays.toString();
    }

    /**
     * Treats both values as seconds since midnight. Example: 30600 gives 8 hours and 510 - 480 =
     * 30 minutes, so "08:30".
     */
    private String parseTime(int startTime, int endTime) {
        int startHour = startTime / (60 * 60);
        int startMinutes = (startTime / 60) - startHour * 60;

        int endHour = endTime / (60 * 60);
        int endMinutes = (endTime / 60) - endHour * 60;
        return String.format("%02d:%02d", startHour, startMinutes) + "-" + String.format("%02d:%02d", endHour, endMinutes);
    }

    /**
     * Buckets a 0–99 style value: up to 33 is low, 34–66 medium, above that high, so "50" shows
     * "中". Empty input shows nothing; a non-numeric string would throw from parseInt.
     */
    private String getSensitiveText(String sensitive) {
        if (StringUtils.isEmpty(sensitive)) {
            return "";
        }
        int i = Integer.parseInt(sensitive);
        if (i <= 33) {
            return "低";
        } else if (i <= 66) {
            return "中";
        }
        return "高";
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        // The right title-bar button acts as the save action.
        setAlarmPolicy();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == sbSensitivity) {
            // The sensitivity screen gets the current label and returns a label, not a number.
            DeviceSensitivitySettingActivity.start(this, sbSensitivity.getRightText().toString().trim(), new DeviceSensitivitySettingActivity.OnResultListener() {
                @Override
                public void onResult(String sensitive) {
                    sbSensitivity.setRightText(sensitive);
                    if (alarmSettingBean == null) {
                        return;
                    }
                    // 灵敏度：33为低、66为中、99为高
                    if ("低".equals(sensitive)) {
                        alarmSettingBean.sensitive = "33";
                    } else if ("中".equals(sensitive)) {
                        alarmSettingBean.sensitive = "66";
                    } else if ("高".equals(sensitive)) {
                        alarmSettingBean.sensitive = "99";
                    }
                }
            });
        } else if (view == sbTimeDuration) {
            if (alarmSettingBean != null) {
                // Request code 0 ties this launch to the schedule branch in onActivityResult.
                AlarmTimeSelectActivity.start(this, alarmSettingBean.startTime, alarmSettingBean.endTime, alarmSettingBean.weekFlag, 0);
            }
        } else if (view == sbAlarmRegion) {
            // Request code 1 ties this launch to the region branch in onActivityResult; the region
            // screen manages the fences itself, so only the label is refreshed here.
            AlarmRegionActivity.start(this, mDevice.getDeviceId(), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && data != null) {
            // 设置时间段
            alarmSettingBean.startTime = data.getIntExtra("startTime", 0);
            alarmSettingBean.endTime = data.getIntExtra("endTime", 0);
            alarmSettingBean.weekFlag = data.getIntExtra("weekFlag", 0);
            sbTimeDuration.setRightText(parseTime(alarmSettingBean.startTime, alarmSettingBean.endTime) + "\n" + getSelectedDays(alarmSettingBean.weekFlag));
        }
        if (requestCode == 1 && data != null) {
            // 警戒区域
            boolean isFenceEmpty = data.getBooleanExtra("isFenceEmpty", false);
            sbAlarmRegion.setRightText(isFenceEmpty ? "全部区域" : "自定义区域");
        }
    }

    private void setAlarmPolicy() {
        // Both objects are null when initData found no policy, so there is nothing to merge into.
        if (alarmPolicyBean == null || alarmSettingBean == null) {
            toast("页面初始化失败，请退出重进页面");
            return;
        }
        alarmPolicyBean.setOpenFlag(alarmSettingBean.openFlag);
        // The prop JSON is re-parsed from the policy rather than rebuilt, so any JSON fields this
        // screen does not touch carry through unchanged. Interval is always written as "30".
        AlarmPolicyProp policyProp = new Gson().fromJson(alarmPolicyBean.getProp(), AlarmPolicyProp.class);
        policyProp.Motion.Status = alarmSettingBean.motionStatus;
        policyProp.Motion.Interval = "30";
        policyProp.Motion.Sensitive = alarmSettingBean.sensitive;
        policyProp.Human.Status = alarmSettingBean.humanStatus;
        policyProp.Face.Status = alarmSettingBean.faceStatus;
        alarmPolicyBean.setProp(new Gson().toJson(policyProp));
        List<PolicyEventBean> policyEventBeans = alarmPolicyBean.getPolicyEventList();
        // Every event gets the same schedule, even though only the last event's values were shown
        // on load.
        for (PolicyEventBean eventBean : policyEventBeans) {
            List<OutputBean> outputBeans = eventBean.getOutputList();
            eventBean.setWeekFlag(alarmSettingBean.weekFlag);
            eventBean.setStartTime(alarmSettingBean.startTime);
            eventBean.setEndTime(alarmSettingBean.endTime);
            for (OutputBean outputBean : outputBeans) {
                // 1009：蜂鸣器输出
                if (outputBean.getIoTType() == 1009) {
                    AlarmPolicyEventParam param = new Gson().fromJson(outputBean.getParam(), AlarmPolicyEventParam.class);
                    param.CtrlType = alarmSettingBean.buzzerStatus;
                    outputBean.setParam(new Gson().toJson(param));
                }
            }
        }
        // The result is reported only by toast; the screen stays open on both success and failure.
        ZJViewerSdk.getInstance().newPolicyInstance(mDevice.getDeviceId()).setAlarmPolicy(alarmPolicyBean, new IResultCallback() {
            @Override
            public void onSuccess() {
                toast("设置成功");
            }

            @Override
            public void onError(int error) {
                toast("设置失败，错误码=" + error);
            }
        });
    }
}
