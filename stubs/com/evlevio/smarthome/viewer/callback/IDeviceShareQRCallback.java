/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: callback interface. */
package com.evlevio.smarthome.viewer.callback;

/** Callback: the text of a share QR code. Delivered on the main thread. */
public interface IDeviceShareQRCallback {
    void onSuccess(String qrContent);
    void onError(int errorCode);
}
