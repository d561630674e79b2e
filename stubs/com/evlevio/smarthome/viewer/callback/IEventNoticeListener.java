/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: callback interface. */
package com.evlevio.smarthome.viewer.callback;

/** Callback: a camera raised new alarm events. Delivered on the main thread. */
public interface IEventNoticeListener {
    void onNewEventNotify(String deviceId, int unreadCount, String date);
}
