/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: constant. */
package com.evlevio.smarthome.viewer.constant;

/** Ids of the default time policies (timed recording periods 1 and 2). */
public enum DefaultPolicyIDEnum {
    TIME_RECORD_1(1),
    TIME_RECORD_2(2);

    private final int value;

    DefaultPolicyIDEnum(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
