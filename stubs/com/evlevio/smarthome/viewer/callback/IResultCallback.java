/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: callback interface. */
package com.evlevio.smarthome.viewer.callback;

/** Callback: result of an SDK request. Delivered on the main thread. */
public interface IResultCallback {
    void onSuccess();
    void onError(int errorCode);
}
