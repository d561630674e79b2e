/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: its entry point, answered by the stand-in cloud (cloud.ZJCloud). */
package com.evlevio.smarthome.viewer.api;

import android.content.Context;

import com.evlevio.smarthome.viewer.api.policy.ITimeRecordPolicy;
import com.evlevio.smarthome.viewer.business.impl.NativeMedia;
import com.evlevio.smarthome.viewer.callback.IDeviceCfgUpdateListener;
import com.evlevio.smarthome.viewer.callback.IDeviceP2PStatusListener;
import com.evlevio.smarthome.viewer.callback.IDeviceStatusListener;
import com.evlevio.smarthome.viewer.callback.IEventNoticeListener;
import com.evlevio.smarthome.viewer.callback.IGroupStatusListener;
import com.evlevio.smarthome.viewer.callback.ILanSearchListener;
import com.evlevio.smarthome.viewer.callback.IOwnerCfgUpdateListener;
import com.evlevio.smarthome.viewer.callback.IRecordMP4Listener;
import com.evlevio.smarthome.viewer.callback.IServerStatusListener;
import com.evlevio.smarthome.viewer.callback.ISystemNoticeListener;
import com.evlevio.smarthome.viewer.callback.IUserCfgUpdateListener;
import com.evlevio.smarthome.viewer.cloud.DeviceHandle;
import com.evlevio.smarthome.viewer.cloud.GroupHandle;
import com.evlevio.smarthome.viewer.cloud.UserHandle;
import com.evlevio.smarthome.viewer.cloud.ZJCloud;

import java.util.List;

/**
 * The SDK's entry point: start-up, listener registration and the handles on the account, groups
 * and cameras. Listeners and callbacks are called on the main thread.
 */
public final class ZJViewerSdk {
    private static final ZJViewerSdk INSTANCE = new ZJViewerSdk();
    private static final String SDK_VERSION = "1.0.0";

    private ZJViewerSdk() {
    }

    public static ZJViewerSdk getInstance() {
        return INSTANCE;
    }

    /** Starts the SDK: connects to the (stand-in) cloud. */
    public void init(Context context, String appId, String signKey) {
        ZJCloud.get();
        ZJLog.i("ZJViewerSdk", "init " + appId);
    }

    public void setDebugMode(boolean debug) {
        ZJLog.enabled = debug;
    }

    /** Stops the SDK: every registered listener is dropped. */
    public void destroy() {
        ZJCloud.get().clearListeners();
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    private static <T> void add(List<T> listeners, T listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void registerDeviceCfgUpdateListener(IDeviceCfgUpdateListener listener) {
        add(ZJCloud.get().deviceCfgListeners, listener);
    }

    public void registerServerStatusListener(IServerStatusListener listener) {
        add(ZJCloud.get().serverListeners, listener);
    }

    public void registerUserCfgUpdateListener(IUserCfgUpdateListener listener) {
        add(ZJCloud.get().userCfgListeners, listener);
    }

    public void registerDeviceStatusListener(IDeviceStatusListener listener) {
        add(ZJCloud.get().deviceStatusListeners, listener);
    }

    public void registerOwnerCfgUpdateListener(IOwnerCfgUpdateListener listener) {
        add(ZJCloud.get().ownerCfgListeners, listener);
    }

    public void registerDeviceP2PStatusListener(IDeviceP2PStatusListener listener) {
        add(ZJCloud.get().p2pListeners, listener);
    }

    public void registerSystemNoticeListener(ISystemNoticeListener listener) {
        add(ZJCloud.get().noticeListeners, listener);
    }

    public void registerGroupStatusListener(IGroupStatusListener listener) {
        add(ZJCloud.get().groupListeners, listener);
    }

    public void registerEventNoticeListener(IEventNoticeListener listener) {
        add(ZJCloud.get().eventListeners, listener);
    }

    /** Searches the local network; each camera that answers is reported to the listener. */
    public void registerLanSearchListener(ILanSearchListener listener) {
        ZJCloud.get().searchLan(listener);
    }

    /** The listener hears of every recording file the SDK finishes (downloads included). */
    public void registerRecordMP4Listener(IRecordMP4Listener listener) {
        add(ZJCloud.get().recordListeners, listener);
    }

    public void unregisterRecordMP4Listener(IRecordMP4Listener listener) {
        ZJCloud.get().recordListeners.remove(listener);
    }

    public IZJViewerUser getUserInstance() {
        return new UserHandle(ZJCloud.get());
    }

    public IZJViewerGroupManager getGroupManagerInstance() {
        return new UserHandle(ZJCloud.get());
    }

    public IZJViewerPolicyFactory getPolicyFactoryInstance() {
        return (deviceId, policy) -> new ITimeRecordPolicy.Builder().policyId(policy.getPolicyId());
    }

    public IZJViewerDevice newDeviceInstance(String deviceId) {
        return new DeviceHandle(ZJCloud.get(), deviceId);
    }

    public IZJViewerGroup newGroupInstance(String groupId) {
        return new GroupHandle(ZJCloud.get(), groupId);
    }

    public IZJViewerPolicy newPolicyInstance(String deviceId) {
        return new DeviceHandle(ZJCloud.get(), deviceId);
    }

    public IZJViewerIoT newIoTInstance(String deviceId) {
        return new DeviceHandle(ZJCloud.get(), deviceId);
    }

    public IZJViewerAI newAIInstance(String deviceId) {
        return new DeviceHandle(ZJCloud.get(), deviceId);
    }

    public IZJViewerMessage newMessageInstance(String deviceId) {
        return new DeviceHandle(ZJCloud.get(), deviceId);
    }

    public IZJViewerImage newImageInstance(String deviceId) {
        return new DeviceHandle(ZJCloud.get(), deviceId);
    }

    public IZJViewerRecord newRecordInstance(String deviceId) {
        return new DeviceHandle(ZJCloud.get(), deviceId);
    }

    /** The media library's stream API (live, playback, talk and local recording). */
    public IZJViewerStream getStreamInstance() {
        return NativeMedia.getInstance();
    }
}
