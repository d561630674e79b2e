/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: callback interface. */
package com.evlevio.smarthome.viewer.callback;

/** Callback: progress of a recording download (progress == total when done). Delivered on the main thread. */
public interface IDownloadProgressCallback {
    void onDownloadProgress(int progress, int total);
    void onError(int errorCode);
}
