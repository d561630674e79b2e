/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: constant. */
package com.evlevio.smarthome.viewer.constant;

/** Lens type of a camera; the three last ones are fish-eye lenses. */
public enum CamLensTypeEnum {
    NORMAL(0),
    LENS_360(1),
    LENS_720(2),
    NO_CROP360(3);

    private final int value;

    CamLensTypeEnum(int value) {
        this.value = value;
    }

    /** The lens type with this number, NORMAL for an unknown one. */
    public static CamLensTypeEnum valueOfInt(int value) {
        for (CamLensTypeEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NORMAL;
    }
}
