/* Stand-in for the camera SDK's LensSwitchCallback (vendor SDK, not served). */
package com.evlevio.smarthome.viewer.callback;

/** Told when a multi-lens camera starts switching to another lens. */
public interface LensSwitchCallback {
    void startSwitch(int lensId);
}
