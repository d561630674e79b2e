/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: callback interface. */
package com.evlevio.smarthome.viewer.callback;

/** Callback: size of the SDK's local cache. Delivered on the main thread. */
public interface ICacheSizeCallback {
    void onGetDiskCacheSize(int size);
    void onError(int errorCode);
}
