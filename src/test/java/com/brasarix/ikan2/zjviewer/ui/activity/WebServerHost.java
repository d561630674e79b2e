package com.brasarix.ikan2.zjviewer.ui.activity;

import com.brasarix.ikan2.Screens;
import com.brasarix.ikan2.zjviewer.bean.Device;
import com.evlevio.smarthome.viewer.api.IZJViewerUser;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.GroupBean;
import com.evlevio.smarthome.viewer.bean.config.GroupDeviceBean;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.cloud.WebServer;
import com.evlevio.smarthome.viewer.cloud.ZJCloud;

import org.robolectric.shadows.ShadowChoreographer;

import java.util.function.BooleanSupplier;

/**
 * Test host for the screens that call the vendor's web server: the seeded cloud, the web server
 * stand-in on 127.0.0.1 with the app's address setting pointed at it, log-in, and waiting for
 * the screens' background requests.
 */
final class WebServerHost {
    static final String DEMO = "demo@example.com";
    static final String LILY = "lily@example.com";
    static final String LIVING_ROOM = "ZJ1001A7C3E9";
    static final String GATE = "ZJ1002B5D8F2";

    private WebServerHost() {
    }

    /** Reloads the seeded cloud and starts a web server stand-in for it. */
    static WebServer start() throws Exception {
        // Frames only as the test's clock runs: DeviceTransActivity's fades restart each other endlessly.
        ShadowChoreographer.setPaused(true);
        ZJCloud.load(ZJCloud.class.getResourceAsStream("/com/evlevio/smarthome/viewer/cloud/cloud-seed.json"));
        WebServer web = WebServer.start(0);
        System.setProperty("ikan2.websvr", web.url());
        return web;
    }

    static void login(String email) {
        IZJViewerUser user = ZJViewerSdk.getInstance().getUserInstance();
        user.logout();
        user.login(email, email.equals(DEMO) ? "123456" : "654321", new IResultCallback() {
            @Override
            public void onError(int errorCode) {
                throw new AssertionError("login " + errorCode);
            }

            @Override
            public void onSuccess() {
            }
        });
        Screens.settle(100);
    }

    /** Runs the main looper until the condition holds (background requests answer meanwhile). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Screens.settle(20);
            Thread.sleep(25);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The camera as the device list hands it to the screens, or null when the user does not see it. */
    static Device device(String deviceId) {
        for (GroupBean group : ZJViewerSdk.getInstance().getGroupManagerInstance().getGroupList()) {
            for (GroupDeviceBean bean : group.getDeviceList()) {
                if (bean.getDeviceId().equals(deviceId)) {
                    Device device = new Device();
                    device.setDeviceId(deviceId);
                    device.setGroupId(group.getGroupId());
                    device.setGroupToken(group.getGroupToken());
                    device.setOwnerId(group.getOwnerId());
                    return device;
                }
            }
        }
        return null;
    }
}
