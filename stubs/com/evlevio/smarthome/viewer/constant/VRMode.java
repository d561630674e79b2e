/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: constant. */
package com.evlevio.smarthome.viewer.constant;

/** Fish-eye (VR) display mode. */
public enum VRMode {
    None
}
