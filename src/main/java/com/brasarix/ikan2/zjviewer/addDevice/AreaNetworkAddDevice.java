/*
 * Wraps the SDK steps for adding a device found on the local network: creating a group, collecting
 * LAN search results, and adding a device to a group by id. The two async wrappers pass every
 * success and error to the caller's callback unchanged. The scan listener and
 * getLanSearchDeviceList share one list. The listener fills it, and callers read it to pick a
 * device id. That id goes to addDevice together with a group id, such as the one createGroup
 * reports.
 */
package com.brasarix.ikan2.zjviewer.addDevice;

import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.callback.ICreateGroupCallback;
import com.evlevio.smarthome.viewer.callback.ILanSearchListener;
import com.evlevio.smarthome.viewer.callback.IResultCallback;
import com.evlevio.smarthome.viewer.constant.OSTypeEnum;
import com.brasarix.ikan2.zjviewer.bean.LanSearchDevice;
import com.brasarix.ikan2.zjviewer.createGroup.CreateGroup;

import java.util.ArrayList;
import java.util.List;

public class AreaNetworkAddDevice {

    /**
     * Starts empty and is filled only by the listener from registerLanSearchListener, which keeps
     * at most one entry per deviceId.
     */
    private List<LanSearchDevice> lanSearchDeviceList = new ArrayList<>(0);

    public AreaNetworkAddDevice() {

    }

    /** The devices found so far, in the order they answered. */
    public List<LanSearchDevice> getLanSearchDeviceList() {
        // Returns the live field, not a copy, so the caller sees later scan results and its own
        // changes reach the listener's list.
        return lanSearchDeviceList;
    }

    // 1、创建组
    public void createGroup(ICreateGroupCallback callback) {
        // Each call uses a fresh CreateGroup and relays both outcomes, with groupId, groupToken or
        // code as received.
        new CreateGroup().createGroup(new ICreateGroupCallback() {
            @Override
            public void onSuccess(String groupId, String groupToken) {
                callback.onSuccess(groupId, groupToken);
            }

            @Override
            public void onError(int code) {
                callback.onError(code);
            }
        });
    }

    // 2、局域网扫描设备
    public void registerLanSearchListener() {
        // Registration only; results arrive later through onLanSearchResult and are appended to
        // lanSearchDeviceList.
        ZJViewerSdk.getInstance().registerLanSearchListener(
                new ILanSearchListener() {
                    @Override
                    public void onLanSearchResult(String license, String deviceId,
                                                  String deviceIp, OSTypeEnum osType) {
                        // A device that answers more than once is kept only as its first entry,
                        // matched by deviceId.
                        for (LanSearchDevice device : lanSearchDeviceList) {
                            if (device.getDeviceId().equals(deviceId)) {
                                return;
                            }
                        }

                        LanSearchDevice device = new LanSearchDevice();
                        device.setLicense(license);
                        device.setDeviceId(deviceId);
                        device.setDeviceIp(deviceIp);
                        device.setOsType(osType);

                        // A second guard that relies on LanSearchDevice.equals through
                        // List.contains.
                        if (!lanSearchDeviceList.contains(device)) {
                            lanSearchDeviceList.add(device);
                        }
                    }
                });
    }



    /**
     * Gets the group object from the SDK on every call, then forwards the add result to the
     * caller.
     */
    public void addDevice(String groupId, String deviceId, IResultCallback callback) {
        ZJViewerSdk.getInstance().newGroupInstance(groupId).addDevice(deviceId, new IResultCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int code) {
                callback.onError(code);
            }
        });
    }
}
