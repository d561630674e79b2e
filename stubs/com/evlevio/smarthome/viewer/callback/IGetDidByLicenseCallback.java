/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: callback interface. */
package com.evlevio.smarthome.viewer.callback;

/** Callback: looking up a camera by its licence (add code). Delivered on the main thread. */
public interface IGetDidByLicenseCallback {
    void onSuccess(String deviceId);
    void isBinding();
    void isBindOtherOwner(String owner);
    void onError(int errorCode);
}
