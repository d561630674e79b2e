/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: constant. */
package com.evlevio.smarthome.viewer.constant;

/** Play-state phase of a stream. */
public enum VODTypeEnum {
    CREATE, CLOSE
}
