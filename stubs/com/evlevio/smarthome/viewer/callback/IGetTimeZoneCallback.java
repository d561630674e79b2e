/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: callback interface. */
package com.evlevio.smarthome.viewer.callback;

/** Callback: the camera's clock: auto flag, local time "yyyy-MM-dd HH:mm:ss", offset in seconds, zone name, GMT label. Delivered on the main thread. */
public interface IGetTimeZoneCallback {
    void onSuccess(boolean autoTime, String localTime, int zoneOffset, String zoneName, String gmtLabel);
    void onError(int errorCode);
}
