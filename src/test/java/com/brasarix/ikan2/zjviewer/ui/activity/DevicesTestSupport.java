package com.brasarix.ikan2.zjviewer.ui.activity;

import com.brasarix.ikan2.Screens;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.cloud.ZJCloud;

/** Test helper: the seeded cloud afresh, with one of its accounts logged in. */
final class DevicesTestSupport {
    private DevicesTestSupport() {
    }

    static void login(String email, String password) {
        ZJCloud.load(ZJCloud.class.getResourceAsStream("cloud-seed.json"));
        ZJViewerSdk.getInstance().getUserInstance().login(email, password, new IResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int errorCode) {
                throw new AssertionError("login " + errorCode);
            }
        });
        Screens.settle(10);
    }
}
