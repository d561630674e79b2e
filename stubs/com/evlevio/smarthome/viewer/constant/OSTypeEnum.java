/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: constant. */
package com.evlevio.smarthome.viewer.constant;

/** Operating system a camera runs. */
public enum OSTypeEnum {
    LINUX, LITEOS
}
