/* Stand-in for the camera SDK's VRVirtualJoysticDirection (vendor SDK, not served; its spelling). */
package com.evlevio.smarthome.viewer.constant;

/** Directions of the VR view's virtual joystick. */
public enum VRVirtualJoysticDirection {
    NONE,
    LEFT,
    RIGHT,
    UP,
    DOWN
}
