/* Stand-in for the camera SDK's AudioEncTypeEnum (vendor SDK, not served). */
package com.evlevio.smarthome.viewer.constant;

/** Audio encodings, by the camera's decoding-ability number. */
public enum AudioEncTypeEnum {
    PCM(0),
    G711A(1),
    G711U(2),
    AAC(3);

    private final int value;

    AudioEncTypeEnum(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /** The encoding with that number; G711U when none matches. */
    public static AudioEncTypeEnum valueOfInt(int value) {
        for (AudioEncTypeEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return G711U;
    }
}
