/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: callback interface. */
package com.evlevio.smarthome.viewer.callback;

/** Callback: a JPEG snapshot of a camera's live picture. Delivered on the main thread. */
public interface ILiveImageCallback {
    void onSuccess(byte[] imageBytes);
    void onError(int errorCode);
}
