/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: constant. */
package com.evlevio.smarthome.viewer.constant;

/** State of the connection to the vendor cloud. */
public enum ServerStatusEnum {
    SUCCESS(0),
    FAILED(1);

    private final int value;

    ServerStatusEnum(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
