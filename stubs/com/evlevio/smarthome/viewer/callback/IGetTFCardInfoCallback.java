/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: callback interface. */
package com.evlevio.smarthome.viewer.callback;

/** Callback: the camera's TF card: status (1 = present), total and free size in MB. Delivered on the main thread. */
public interface IGetTFCardInfoCallback {
    void onSuccess(int status, int totalSize, int freeSize);
    void onError(int errorCode);
}
