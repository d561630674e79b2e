/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: constant. */
package com.evlevio.smarthome.viewer.constant;

/** Kind of snapshot asked for. */
public enum PictureTypeEnum {
    NORMAL
}
