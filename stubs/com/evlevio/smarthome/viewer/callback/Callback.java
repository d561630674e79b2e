/* Stand-in for the camera SDK's Callback (vendor SDK, not served). */
package com.evlevio.smarthome.viewer.callback;

/** A plain signal from the renderer (e.g. fast playback drained its queue). */
public interface Callback {
    void onCall();
}
