/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: callback interface. */
package com.evlevio.smarthome.viewer.callback;

/** Callback: a recording file was written (status 0 = done). Delivered on the main thread. */
public interface IRecordMP4Listener {
    void onRecordResult(int status, String recordPath);
}
