/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: data bean. */
package com.evlevio.smarthome.viewer.bean.config;

/** A camera in a group, with its last known state (1 = online). */
public class GroupDeviceBean {
    private String deviceId;
    private String joinTime;
    private int cacheDevState;
    private String lastOfflineTime;

    public GroupDeviceBean(String deviceId, String joinTime) {
        this.deviceId = deviceId;
        this.joinTime = joinTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public int getCacheDevState() {
        return cacheDevState;
    }

    public void setCacheDevState(int cacheDevState) {
        this.cacheDevState = cacheDevState;
    }

    public String getLastOfflineTime() {
        return lastOfflineTime;
    }

    public void setLastOfflineTime(String lastOfflineTime) {
        this.lastOfflineTime = lastOfflineTime;
    }

    @Override
    public String toString() {
        return "GroupDeviceBean{deviceId=" + deviceId + ", joinTime=" + joinTime + ", cacheDevState=" + cacheDevState + "}";
    }
}
