/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: callback interface. */
package com.evlevio.smarthome.viewer.callback;

import com.evlevio.smarthome.viewer.bean.config.NetworkBean;

/** Callback: the camera's current network. Delivered on the main thread. */
public interface ICurNetWorkCallback {
    void onSuccess(NetworkBean networkBean);
    void onError(int errorCode);
}
