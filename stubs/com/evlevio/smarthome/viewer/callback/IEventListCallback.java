/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: callback interface. */
package com.evlevio.smarthome.viewer.callback;

import com.evlevio.smarthome.viewer.bean.config.EventBean;
import java.util.List;

/** Callback: a day's alarm events of a camera. Delivered on the main thread. */
public interface IEventListCallback {
    void onSuccess(boolean isCache, List<EventBean> list);
    void onError(int errorCode);
}
