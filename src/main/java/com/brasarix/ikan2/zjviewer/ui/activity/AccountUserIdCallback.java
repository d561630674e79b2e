/*
 * Receives the user id looked up for a device share: it stops with a toast when the id is the
 * signed-in user's own, otherwise finds the device's group id and asks the given activity to
 * invite that user into the group.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.callback.IGetUserIdCallback;

class AccountUserIdCallback implements IGetUserIdCallback {
    final ShareByAccountActivity activity;
    final String deviceID;

    AccountUserIdCallback(ShareByAccountActivity activity, String deviceID) {
        this.activity = activity;
        this.deviceID = deviceID;
    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onSuccess(String userID) {
        boolean isMe = userID.equals(ZJViewerSdk.getInstance().getUserInstance().getUserId());
        if (isMe) {
            activity.toast("不能分享设备给自己");
            return;
        }
        // The group id is read from the SDK's device record for deviceID.
        String groupId = ZJViewerSdk.getInstance().newDeviceInstance(deviceID).getDeviceInfo().getGroupId();
        activity.inviteUserByUserId(groupId, userID);
    }
}
