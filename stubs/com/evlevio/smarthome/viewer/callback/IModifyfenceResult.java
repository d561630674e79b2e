/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: callback interface. */
package com.evlevio.smarthome.viewer.callback;

/** Callback: result of adding an alarm fence region. Delivered on the main thread. */
public interface IModifyfenceResult {
    void onSuccess(int regionId);
    void onError(int errorCode);
}
