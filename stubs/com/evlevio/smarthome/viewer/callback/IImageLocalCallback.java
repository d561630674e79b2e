/* Stand-in for the camera SDK's IImageLocalCallback (vendor SDK, not served): named only as a
 * parameter type of PresetManager.downloadPresetImage, which nothing implements or calls. */
package com.evlevio.smarthome.viewer.callback;

/** Receives a preset image saved locally. */
public interface IImageLocalCallback {
}
