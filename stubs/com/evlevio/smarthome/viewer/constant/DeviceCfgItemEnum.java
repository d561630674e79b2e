/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: constant. */
package com.evlevio.smarthome.viewer.constant;

/** Which part of a camera's configuration changed. */
public enum DeviceCfgItemEnum {
    DEVICE, IN_IOT, IOT_HUB, CAMERA, TIME_POLICY, ALARM_POLICY, AI
}
