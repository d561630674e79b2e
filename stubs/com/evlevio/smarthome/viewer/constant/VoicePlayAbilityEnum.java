/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: constant. */
package com.evlevio.smarthome.viewer.constant;

/** Whether the camera can play and pick up sound at once. */
public enum VoicePlayAbilityEnum {
    HALF_DUPLEX, DUPLEX
}
