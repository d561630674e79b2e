/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: data bean. */
package com.evlevio.smarthome.viewer.bean.config;

/** The camera's network: type (1 Wi-Fi, 2 wired), signal level, address. */
public class NetworkBean {
    private int netType;
    private int signalType;
    private String ipAddress;
    private String macAddress;

    public int getNetType() {
        return netType;
    }

    public int getSignalType() {
        return signalType;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public String toString() {
        return "NetworkBean{netType=" + netType + ", signalType=" + signalType + ", ipAddress=" + ipAddress + ", macAddress=" + macAddress + "}";
    }
}
