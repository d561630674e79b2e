/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: constant. */
package com.evlevio.smarthome.viewer.constant;

/** What an alarm fence detects. */
public enum FenceDetectAbilityEnum {
    INTO_AND_OUT_POLICE
}
