package com.brasarix.ikan2.zjviewer.ui.activity;

import com.brasarix.ikan2.Screens;
import com.brasarix.ikan2.zjviewer.bean.Device;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.config.GroupBean;
import com.evlevio.smarthome.viewer.bean.config.GroupDeviceBean;
import com.evlevio.smarthome.viewer.cloud.WebServer;

import org.robolectric.shadows.ShadowChoreographer;

/**
 * Test host for the screens that call the vendor's web server: the seeded cloud, the web server
 * stand-in on 127.0.0.1 with the app's address setting pointed at it, and log-in.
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
        Screens.reseed();
        WebServer web = WebServer.start(0);
        System.setProperty("ikan2.websvr", web.url());
        return web;
    }

    /** Ends the session and logs in as one of the seeded accounts. */
    static void login(String email) {
        ZJViewerSdk.getInstance().getUserInstance().logout();
        Screens.logIn(email, email.equals(DEMO) ? "123456" : "654321");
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
