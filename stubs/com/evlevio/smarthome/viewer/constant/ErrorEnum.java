/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: constant. */
package com.evlevio.smarthome.viewer.constant;

/** Error codes the SDK hands to onError (and as hmError). */
public enum ErrorEnum {
    SUCCESS(0),
    ERR_PARAM(-1),
    TIME_OUT(-2),
    NOT_LOGIN(-3),
    ACCOUNT_NOT_EXIST(-4),
    PASSWORD_ERROR(-5),
    UTOKEN_NOT_EXIST(-6),
    DEVICE_NOT_EXIST(-7),
    DEVICE_OFFLINE(-8),
    DEVICE_IS_IN_GROUP(-9),
    GROUP_NOT_EXIST(-10),
    NO_PERMISSION(-11),
    QRCODE_INVALID(-12),
    NO_TF_CARD(-13),
    NO_RECORD(-14),
    ERR_TRYAGAIN(-15),
    ERR_SPEAK_LIMIT(-16),
    USER_IS_IN_GROUP(-17),
    ERR_FILE(-18);

    private final int value;

    ErrorEnum(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
