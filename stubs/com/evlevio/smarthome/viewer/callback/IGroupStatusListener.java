/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: callback interface. */
package com.evlevio.smarthome.viewer.callback;

/** Callback: the user's groups changed. Delivered on the main thread. */
public interface IGroupStatusListener {
    void onGroupStatusChange();
}
