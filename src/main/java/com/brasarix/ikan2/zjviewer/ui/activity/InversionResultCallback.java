/*
 * Handles the result of a picture-flip request for LiveVideoActivity. On success it toggles the
 * activity's curInversionType between VERTICAL_UP and VERTICAL_DOWN, and any other value becomes
 * VERTICAL_UP. On error it shows a toast with the error code.
 */
package com.brasarix.ikan2.zjviewer.ui.activity;

import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.constant.InversionTypeEnum;

class InversionResultCallback implements IResultCallback {

    final LiveVideoActivity activity;

    InversionResultCallback(LiveVideoActivity liveVideoActivity) {
        this.activity = liveVideoActivity;
    }

    @Override
    public void onSuccess() {
        if (activity.curInversionType == InversionTypeEnum.VERTICAL_UP.intValue()) {
            activity.curInversionType = InversionTypeEnum.VERTICAL_DOWN.intValue();
        } else {
            activity.curInversionType = InversionTypeEnum.VERTICAL_UP.intValue();
        }
    }

    @Override
    public void onError(int errorCode) {
        activity.toast("画面翻转失败，错误码=" + errorCode);
    }
}
