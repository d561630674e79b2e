/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: constant. */
package com.evlevio.smarthome.viewer.constant;

/** Mounting of the camera: 1 upright, 2 upside down. */
public enum InversionTypeEnum {
    VERTICAL_UP(1),
    VERTICAL_DOWN(2);

    private final int value;

    InversionTypeEnum(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
