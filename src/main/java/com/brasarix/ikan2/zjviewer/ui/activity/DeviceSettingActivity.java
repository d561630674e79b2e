/*
 * Main settings screen for one device, opened with the device as the "device" extra. initData
 * hides owner-only controls for non-owners, shows the exit-group button instead, and then works
 * out the on/off label for timed recording from time-record policies 1 and 2. onResume reloads the
 * name, id and version texts from the SDK each time the screen comes back, so a rename made on the
 * name screen shows on return. Clicks open sub-screens, or a confirm dialog for delete and exit
 * that finishes this screen on success. The time record screen is opened with request code 200,
 * and onActivityResult updates the label from its "openFlag" result.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.api.policy.ITimeRecordPolicy;
import com.evlevio.smarthome.viewer.bean.config.DeviceBean;
import com.evlevio.smarthome.viewer.bean.config.TimePolicyBean;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.constant.DefaultPolicyIDEnum;
import com.hjq.base.BaseDialog;
import com.hjq.widget.layout.SettingBar;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.ui.dialog.MessageDialog;
import com.brasarix.ikan2.zjviewer.bean.Device;

import java.util.List;

public class DeviceSettingActivity extends AppActivity {
    private static final String DEVICE = "device";

    /**
     * Same pattern as the other screens: the new-task flag is added only when the context is not
     * an Activity.
     */
    public static void start(Context context, Device device) {
        Intent intent = new Intent(context, DeviceSettingActivity.class);
        intent.putExtra(DEVICE, device);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private Device mDevice;
    private TextView tvDeviceName;
    private ImageView ivModify;
    private TextView tvDeviceId;
    private TextView tvFirmwareVersion;
    private TextView tvSdkVersion;
    private SettingBar sbShareDevice;
    private SettingBar sbFunctionSetting;
    private SettingBar sbAlarmSetting;
    private SettingBar sbCloudSetting;
    private TextView tvDeleteDevice;
    private TextView tvExitGroup;
    private SettingBar sbSDCard;
    /**
     * Both rows are bound in initView and routed in onClick like the others.
     */
    private SettingBar sbOther, sbTimeRecord;

    @Override
    protected int getLayoutId() {
        return R.layout.device_setting_activity;
    }

    @Override
    protected void initView() {
        tvDeviceName = findViewById(R.id.tv_device_name);
        ivModify = findViewById(R.id.iv_modify);
        tvDeviceId = findViewById(R.id.tv_device_id);
        tvFirmwareVersion = findViewById(R.id.tv_firmware_version);
        tvSdkVersion = findViewById(R.id.tv_sdk_version);
        sbShareDevice = findViewById(R.id.sb_share_device);
        sbFunctionSetting = findViewById(R.id.sb_function_setting);
        sbAlarmSetting = findViewById(R.id.sb_alarm_setting);
        sbCloudSetting = findViewById(R.id.sb_cloud_setting);
        tvDeleteDevice = findViewById(R.id.tv_delete_device);
        tvExitGroup = findViewById(R.id.tv_exit_group);
        sbOther = findViewById(R.id.sb_device_other);
        sbTimeRecord = findViewById(R.id.sb_time_record);
        sbSDCard = findViewById(R.id.sd_sd_card);
        // sbSDCard, sbOther and sbTimeRecord are registered here but are not hidden for
        // non-owners, so every user can open them.
        setOnClickListener(ivModify, sbShareDevice, sbFunctionSetting, sbAlarmSetting, sbCloudSetting, tvDeleteDevice, tvExitGroup, sbSDCard,sbTimeRecord, sbOther);

    }

    @Override
    protected void initData() {
        mDevice = getSerializable(DEVICE);
        // A non-owner keeps only the SD card, other and time record rows, and gets the exit-group
        // button in place of delete.
        if (!mDevice.isOwner()) {
            ivModify.setVisibility(View.GONE);
            sbShareDevice.setVisibility(View.GONE);
            sbFunctionSetting.setVisibility(View.GONE);
            sbAlarmSetting.setVisibility(View.GONE);
            sbCloudSetting.setVisibility(View.GONE);
            tvDeleteDevice.setVisibility(View.GONE);
            tvExitGroup.setVisibility(View.VISIBLE);
        }
        // Runs after mDevice is set, since the policy lookup needs its device id.
        getTimePolicy();
    }

    /**
     * Builds the on/off label only from the policies; it changes no setting itself.
     */
    private void getTimePolicy() {
        // The list comes back at once with no callback; removeIf below edits this same list in
        // place.
        timePolicyList = ZJViewerSdk.getInstance().newPolicyInstance(mDevice.getDeviceId()).getTimePolicyInfo();
        //仅保留时间计录策略 1 和 2
        timePolicyList.removeIf(item -> item.getPolicyId() != DefaultPolicyIDEnum.TIME_RECORD_1.intValue()
                && item.getPolicyId() != DefaultPolicyIDEnum.TIME_RECORD_2.intValue());
        // With no record policy at all, a policy 1 bean is made that is open from 0 to 86399, that
        // is 24 × 3600 − 1, and policy 2 counts as closed, so the label reads on.
        if (timePolicyList.size() == 0) {
            // A bean kept from an earlier call is reused instead of created again.
            if (timePolicyBean1 == null) {
                timePolicyBean1 = ZJViewerSdk.getInstance().getPolicyFactoryInstance().createTimeRecordPolicy(mDevice.getDeviceId(), new ITimeRecordPolicy.Builder().policyId(DefaultPolicyIDEnum.TIME_RECORD_1.intValue())).getTimePolicyBean();
            }
            timePolicyBean1.setOpenFlag(true);
            timePolicyBean1.setStartTime(0);
            timePolicyBean1.setEndTime(86399);
            openFlag2 = false;
        } else {
            // Matches by id; a bean kept from an earlier call stays if its id is missing from this
            // list.
            for (TimePolicyBean bean : timePolicyList) {
                if (bean.getPolicyId() == DefaultPolicyIDEnum.TIME_RECORD_1.intValue()) {
                    timePolicyBean1 = bean;
                } else if (bean.getPolicyId() == DefaultPolicyIDEnum.TIME_RECORD_2.intValue()) {
                    timePolicyBean2 = bean;
                }
            }
        }
        // Flags keep their last value when a bean is null; on the first call they start false.
        if (timePolicyBean1 != null) {
            openFlag1 = timePolicyBean1.isOpenFlag();
        }
        if (timePolicyBean2!= null) {
            openFlag2 = timePolicyBean2.isOpenFlag();
        }

        //判断时间计录状态，显示开或关
        if (!openFlag1  && !openFlag2) {
            sbTimeRecord.setRightText("关");
        } else {
            sbTimeRecord.setRightText("开");
        }
    }

    /**
     * Reads device info again on each resume so name and version changes made elsewhere appear
     * here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DeviceBean deviceBean = ZJViewerSdk.getInstance().newDeviceInstance(mDevice.getDeviceId()).getDeviceInfo();
        tvDeviceName.setText(deviceBean.getDeviceName());
        tvDeviceId.setText("设备ID：" + deviceBean.getDeviceId());
        tvFirmwareVersion.setText("固件版本：" + deviceBean.getDeviceVersion());
        tvSdkVersion.setText("SDK版本：" + deviceBean.getSdkVersion());

    }

    /**
     * Declared here but filled by getTimePolicy; the two beans persist between calls on the same
     * screen.
     */
    private List<TimePolicyBean> timePolicyList;
    private TimePolicyBean timePolicyBean1;
    private TimePolicyBean timePolicyBean2;
    /**
     * Open flags of policies 1 and 2, which together choose the time-record label.
     */
    private boolean openFlag1, openFlag2;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == ivModify) {
            DeviceSettingNameActivity.start(getContext(), mDevice.getDeviceId());
        } else if (v == sbShareDevice) {
            ShareDeviceActivity.start(getContext(), mDevice);
        } else if (v == sbFunctionSetting) {
            DeviceFunctionSettingActivity.start(getContext(), mDevice);
        } else if (v == sbAlarmSetting) {
            DeviceAlarmSettingActivity.start(getContext(), mDevice);
        } else if (v == sbCloudSetting) {
            CloudServiceActivity.start(getContext(), mDevice.getDeviceId());
        } else if (v == tvDeleteDevice) {
            new MessageDialog.Builder(getActivity())
                    .setTitle("温馨提示")
                    .setMessage("确定要删除该设备吗？")
                    // 确定按钮文本
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(new MessageDialog.OnListener() {

                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            // Removes the device from the group in mDevice by device id; on
                            // success the screen closes, on failure the toast shows the SDK's
                            // error code.
                            ZJViewerSdk.getInstance().newGroupInstance(mDevice.getGroupId()).removeDevice(mDevice.getDeviceId(), new IResultCallback() {
                                @Override
                                public void onSuccess() {
                                    toast("删除成功");
                                    finish();
                                }

                                @Override
                                public void onError(int errorCode) {
                                    toast("删除失败，错误码=" + errorCode);
                                }
                            });
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }
                    }).show();
        } else if (v == tvExitGroup) {
            new MessageDialog.Builder(getActivity())
                    .setTitle("温馨提示")
                    .setMessage("确定要退出该设备组吗？")
                    // 确定按钮文本
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(new MessageDialog.OnListener() {

                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            // Takes the current user out of the device's group; like delete, it
                            // closes the screen only on success.
                            ZJViewerSdk.getInstance().newGroupInstance(mDevice.getGroupId()).userExitGroup(new IResultCallback() {
                                @Override
                                public void onSuccess() {
                                    toast("退出成功");
                                    finish();
                                }

                                @Override
                                public void onError(int errorCode) {
                                    toast("退出失败，错误码=" + errorCode);
                                }
                            });
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }
                    }).show();
        } else if (v == sbSDCard) {
            SDDetailActivity.start(getContext(), mDevice.getDeviceId());
        } else if (v == sbOther) {
            DeviceOtherActivity.start(getContext(), mDevice);
        } else if (v == sbTimeRecord) {
            // Request code 200 must match the check in onActivityResult, or the label is not
            // updated.
            TimeRecordSettingActivity.start(this, mDevice.getDeviceId(), 200);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with code 200 counts, whatever resultCode is.
        if (requestCode == 200) {
            // With no data, for example after leaving without a result, the label stays as it was.
            if (data != null) {
                // The default is true, so data without an "openFlag" extra shows 开, on.
                if (data.getBooleanExtra("openFlag", true)) {
                    sbTimeRecord.setRightText("开");
                } else {
                    sbTimeRecord.setRightText("关");
                }
            }
        }
    }
}
