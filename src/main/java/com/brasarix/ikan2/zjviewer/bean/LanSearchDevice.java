package com.brasarix.ikan2.zjviewer.bean;

import com.evlevio.smarthome.viewer.constant.OSTypeEnum;

import java.util.Objects;

/**
 * A camera that answered a LAN search: its add code (license), device id, address and system.
 * Two results for the same device id are equal.
 */
public class LanSearchDevice {
    private String license;
    private String deviceId;
    private String deviceIp;
    private OSTypeEnum osType;

    public String getLicense() { return license; }

    public void setLicense(String license) { this.license = license; }

    public String getDeviceId() { return deviceId; }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public String getDeviceIp() { return deviceIp; }

    public void setDeviceIp(String deviceIp) { this.deviceIp = deviceIp; }

    public void setOsType(OSTypeEnum osType) { this.osType = osType; }

    @Override
    public boolean equals(Object o) {
        return o instanceof LanSearchDevice && Objects.equals(deviceId, ((LanSearchDevice) o).deviceId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(deviceId);
    }
}
