/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: constant. */
package com.evlevio.smarthome.viewer.constant;

/** Camera status: OFFLINE, ONLINE (seen by the cloud), CANUSE (reachable for video and settings). */
public enum DeviceStatusEnum {
    OFFLINE(0),
    ONLINE(1),
    CANUSE(2);

    private final int value;

    DeviceStatusEnum(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
