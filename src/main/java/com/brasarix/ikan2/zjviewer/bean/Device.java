/*
 * Serializable record of one device and its group, with a getter and setter per field. Identity
 * rests on deviceId alone, because equals and hashCode ignore every other field. Lookups in lists,
 * sets or maps therefore treat two Devices with the same id as one, whatever their group or owner
 * data.
 */
package com.brasarix.ikan2.zjviewer.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class Device implements Serializable {
    /**
     * Every String field except groupName and groupToken starts as an empty string rather than
     * null.
     */
    private String groupId = "";
    private String deviceId = "";
    private boolean isOwner;
    private String ownerId = "";
    private int deviceType = 0;
    private String groupName;
    private String groupToken;
    private String joinTime = "";

    private String deviceName = "";
    private int cacheDevState;
    private String lastOfflineTime = "";

    public int getCacheDevState() {
        return cacheDevState;
    }

    public void setCacheDevState(int cacheDevState) {
        this.cacheDevState = cacheDevState;
    }

    public String getDeviceName() { return deviceName; }

    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getLastOfflineTime() {
        return lastOfflineTime;
    }

    public void setLastOfflineTime(String lastOfflineTime) {
        this.lastOfflineTime = lastOfflineTime;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupId() { return groupId; }

    public void setGroupId(String groupId) { this.groupId = groupId; }

    public String getGroupToken() { return groupToken; }

    public void setGroupToken(String groupToken) { this.groupToken = groupToken; }

    public String getDeviceId() { return deviceId; }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public boolean isOwner() { return isOwner; }

    public void setOwner(boolean owner) { isOwner = owner; }

    public String getOwnerId() { return ownerId; }

    public void setOwnerId(String ownerId) { this.ownerId = ownerId; }

    @Override
    public boolean equals(Object o) {
        // With an empty deviceId, equals returns false even against itself, so devices without an
        // id never match anything. A null argument is also false.
        if (TextUtils.isEmpty(deviceId) || o ==null) {
            return false;
        }

        Device device = (Device) o;
        // Only deviceId is compared, so groupId, owner and names may differ between equal devices.
        return (deviceId.equals(device.getDeviceId()));
    }

    @Override
    public int hashCode() {
        // Seed 17 with multiplier 31 over one field. For deviceId "A" (hash 65) the result is 31 *
        // 17 + 65 = 592. It hashes the same field that equals compares, so equal devices hash
        // alike.
        int result = 17;
        result = 31 * result + deviceId.hashCode();

        return result;
    }

    @Override
    public String toString() {
        // Prints every field except groupToken.
        return "Device{" +
                "groupId='" + groupId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", isOwner=" + isOwner +
                ", ownerId='" + ownerId + '\'' +
                ", deviceType=" + deviceType +
                ", groupName='" + groupName + '\'' +
                ", joinTime='" + joinTime + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", cacheDevState=" + cacheDevState +
                ", lastOfflineTime='" + lastOfflineTime + '\'' +
                '}';
    }
}
