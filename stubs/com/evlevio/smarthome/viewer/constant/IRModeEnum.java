/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: constant. */
package com.evlevio.smarthome.viewer.constant;

/** Night-vision mode. */
public enum IRModeEnum {
    AUTO, IR
}
