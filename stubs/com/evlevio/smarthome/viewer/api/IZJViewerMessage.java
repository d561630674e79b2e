/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: public API. */
package com.evlevio.smarthome.viewer.api;

import com.evlevio.smarthome.viewer.callback.IEventListCallback;

/** Alarm events of one camera kept in the cloud. */
public interface IZJViewerMessage {
    /** The events of one day ("yyyy-MM-dd"), newest first. */
    void getCloudEventList(String day, IEventListCallback callback);
}
