/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: callback interface. */
package com.evlevio.smarthome.viewer.callback;

import com.evlevio.smarthome.viewer.constant.OSTypeEnum;

/** Callback: a camera found on the local network. Delivered on the main thread. */
public interface ILanSearchListener {
    void onLanSearchResult(String license, String deviceId, String deviceIp, OSTypeEnum osType);
}
