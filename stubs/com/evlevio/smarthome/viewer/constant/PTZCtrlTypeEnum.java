/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: constant. */
package com.evlevio.smarthome.viewer.constant;

/** Pan/tilt move direction. */
public enum PTZCtrlTypeEnum {
    LEFT, RIGHT, UP, DOWN
}
