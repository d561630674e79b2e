/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: callback interface. */
package com.evlevio.smarthome.viewer.callback;

/** Callback: the user id of an account. Delivered on the main thread. */
public interface IGetUserIdCallback {
    void onSuccess(String userId);
    void onError(int errorCode);
}
