/* Stand-in for the camera SDK's VideoEncTypeEnum (vendor SDK, not served). */
package com.evlevio.smarthome.viewer.constant;

/** Video encodings: JPEG streams go to the image view, the others to the GL renderer. */
public enum VideoEncTypeEnum {
    UNKNOWN,
    JPEG,
    H264,
    H265
}
