/*
 * Shows a screen of extra device actions: collect the device's log files, reboot the device after
 * a confirm dialog, or open the transfer, time and network screens for the same device. The device
 * arrives as the serializable "device" extra, and initData caches its id, which every action uses
 * to get a device instance from ZJViewerSdk. Log collection shows a loading popup and keeps the
 * returned task. On success it converts the downloaded log.tar.gz to a zip through ShareUtils.
 * onDestroy cancels that task if one was started and dismisses the popup, so the two fields are
 * shared between the click handler and teardown.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evlevio.smarthome.viewer.api.ITask;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.hjq.base.BaseDialog;
import com.hjq.toast.ToastUtils;
import com.brasarix.ikan2.R;
import com.brasarix.ikan2.app.AppActivity;
import com.brasarix.ikan2.ui.dialog.MessageDialog;
import com.brasarix.ikan2.zjviewer.bean.Device;
import com.brasarix.ikan2.zjviewer.utils.ShareUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;

import timber.log.Timber;

public class DeviceOtherActivity extends AppActivity {
    private static final String TAG = "DeviceOtherActivity";

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK only when the caller is not an Activity, because Android needs a
     * new task to start an activity from a non-activity context such as an application context.
     */
    public static void start(Context context, Device device) {
        Intent intent = new Intent(context, DeviceOtherActivity.class);
        intent.putExtra("device", device);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Handle of the log collection request; it is only set in the log branch of onClick and is
     * kept so onDestroy can cancel it.
     */
    private ITask iTask;
    /**
     * A new popup is built on each log click and replaces the old reference; onDestroy sets it to
     * null, which is why both callbacks check for null first.
     */
    private LoadingPopupView loadingPopupView;
    private Device device;
    /**
     * Cached from the device in initData; the log path and every SDK call below are built from it.
     */
    private String deviceId;

    @Override
    protected void initView() {
        setOnClickListener(R.id.sb_send_logcat, R.id.tv_reboot_device, R.id.sb_change_owner, R.id.sb_set_internet, R.id.sb_set_time, R.id.sb_set_internet);
    }

    @Override
    protected void initData() {
        // Expects start to have put the extra; without it device is null and the next line throws.
        device = (Device) getIntent().getSerializableExtra("device");
        deviceId = device.getDeviceId();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.sb_send_logcat) {
            loadingPopupView = new XPopup.Builder(getContext())
                    .asLoading("正在获取中,请稍后...");
            loadingPopupView.show();
            // The folder is per device under the app's external files dir, so logs of different
            // devices don't mix; String.valueOf turns the File into its path text, or into the
            // text "null" if no such directory is available.
            String path = String.valueOf(getExternalFilesDir("/Care/log/" + "deviceLog/" + deviceId));
            // The SDK writes the collected logs into path; the success callback then expects
            // log.tar.gz inside that folder.
            iTask = ZJViewerSdk.getInstance().newDeviceInstance(deviceId).collectLogFile(path, new IResultCallback() {
                @Override
                public void onSuccess() {
                    if (loadingPopupView != null) {
                        loadingPopupView.dismiss();
                    }
                    //本地压缩成zip
                    ShareUtils.compressTarGzToZip(getContext(), path + "/log.tar.gz");
                }

                @Override
                public void onError(int errorCode) {
                    // Logs the code before telling the user, so the failure also shows in the log
                    // under this class's tag.
                    Timber.tag(TAG).e("onError:%s", errorCode);
                    if (loadingPopupView != null) {
                        loadingPopupView.dismiss();
                    }

                    ToastUtils.show("获取失败" + errorCode + "，请重试！");
                }
            });
        } else if (view.getId() == R.id.tv_reboot_device) {
            // Reboot only runs from the dialog's confirm button; the result is shown only as a
            // toast, with no loading state, and cancelling does nothing.
            new MessageDialog.Builder(getActivity())
                    .setTitle("温馨提示")
                    .setMessage("确定要重启该设备吗？")
                    // 确定按钮文本
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(new MessageDialog.OnListener() {

                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            ZJViewerSdk.getInstance().newDeviceInstance(deviceId).rebootDevice(new IResultCallback() {
                                @Override
                                public void onSuccess() {
                                    toast("重启成功");
                                }

                                @Override
                                public void onError(int errorCode) {
                                    toast("错误码=" + errorCode);
                                }
                            });
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }
                    }).show();
        } else if (view.getId() == R.id.sb_change_owner) {
            // The transfer, time and network screens all get the same device object this screen
            // received.
            TransferDeviceActivity.start(getContext(), device);
        } else if (view.getId() == R.id.sb_set_time) {
            DeviceTimeActivity.start(getContext(), device);
        } else if (view.getId() == R.id.sb_set_internet) {
            DeviceInternetActivity.start(getContext(), device);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending log request if the user leaves before it ends; iTask stays null if
        // logs were never requested.
        if (iTask != null) {
            iTask.cancelRequest();
        }
        // Dismisses a popup still showing and drops the reference so late callbacks skip it.
        if (loadingPopupView != null) {
            loadingPopupView.dismiss();
            loadingPopupView = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }
}
