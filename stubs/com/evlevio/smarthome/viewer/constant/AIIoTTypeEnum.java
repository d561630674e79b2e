/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: constant. */
package com.evlevio.smarthome.viewer.constant;

/** Type of a camera's inner IoT function. */
public enum AIIoTTypeEnum {
    MOTION, RECORD
}
