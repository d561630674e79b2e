/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: data bean. */
package com.evlevio.smarthome.viewer.bean.config;

/** Basic information of a camera, as the cloud keeps it. */
public class DeviceBean {
    private String deviceId;
    private String deviceName;
    private int deviceType;
    private String groupId;
    private String deviceVersion;
    private String sdkVersion;
    private boolean powerSupply;
    private boolean supportLogCollect;
    private boolean hasBattery;
    private int powerLevel;
    private String simCard;
    private boolean support4G;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /** Id of the group that holds the camera, "" when it is in none of the user's groups. */
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public boolean isPowerSupply() {
        return powerSupply;
    }

    public boolean isSupportLogCollect() {
        return supportLogCollect;
    }

    public boolean isHasBattery() {
        return hasBattery;
    }

    public int getPowerLevel() {
        return powerLevel;
    }

    public String getSimCard() {
        return simCard;
    }

    public boolean isSupport4G() {
        return support4G;
    }

    @Override
    public String toString() {
        return "DeviceBean{deviceId=" + deviceId + ", deviceName=" + deviceName + ", deviceType=" + deviceType
                + ", groupId=" + groupId + ", deviceVersion=" + deviceVersion + ", sdkVersion=" + sdkVersion + "}";
    }
}
