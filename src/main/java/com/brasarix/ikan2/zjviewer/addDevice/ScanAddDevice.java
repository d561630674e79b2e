/*
 * Adds a device from a license code in three chained SDK calls: resolve the license to a device
 * id, create a new group, then add the device to that group. The one-argument addDevice starts the
 * chain, and the two-argument overload does the final add. Each step runs inside the previous
 * step's success callback. Binding states, errors and an empty id end the chain without further
 * calls, and no result is reported outward.
 */
package com.brasarix.ikan2.zjviewer.addDevice;

import android.text.TextUtils;

import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.callback.ICreateGroupCallback;
import com.evlevio.smarthome.viewer.callback.IGetDidByLicenseCallback;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.constant.ErrorEnum;
import com.brasarix.ikan2.zjviewer.createGroup.CreateGroup;

public class ScanAddDevice {

    /**
     * 通过添加码获取设备Id 后加设备
     */

    private void addDevice(final String license) {
        // Only onSuccess with a non-empty id continues the chain. isBinding, isBindOtherOwner and
        // onError each stop it.
        ZJViewerSdk.getInstance().getUserInstance().getDeviceIdByLicense(
                license, new IGetDidByLicenseCallback() {
                    @Override
                    public void onSuccess(final String deviceId) {
                        // TextUtils.isEmpty treats null and an empty string alike.
                        if (TextUtils.isEmpty(deviceId)) {
                            // 拿不到设备id，直接返回
                            return;
                        }

                        // A new group is created for every resolved device. Only its groupId is
                        // used, and groupToken is ignored.
                        new CreateGroup().createGroup(new ICreateGroupCallback() {
                            @Override
                            public void onSuccess(String groupId, String groupToken) {
                                // Resolves to the (deviceId, groupId) overload because both
                                // arguments are Strings. The argument order must match that
                                // signature.
                                addDevice(deviceId, groupId);
                            }

                            @Override
                            public void onError(int code) { }
                        });
                    }

                    @Override
                    public void isBinding() {
                        // 扫描到的设备是绑定状态
                    }

                    @Override
                    public void isBindOtherOwner(String license) {
                        // 扫描到的设备已经被他人绑定
                    }

                    @Override
                    public void onError(int code) {
                        // 获取设备信息异常
                    }
                });
    }

    /**
     * The final step of the chain. Neither outcome is passed on to any caller.
     */
    private void addDevice(final String deviceId, final String groupId) {
        ZJViewerSdk.getInstance().newGroupInstance(groupId).addDevice(deviceId, new IResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(final int code) {
                ErrorEnum.DEVICE_IS_IN_GROUP.intValue();
            }
        });
    }

    private void addFail(String groupId) {
    }

}
