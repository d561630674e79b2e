/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: callback interface. */
package com.evlevio.smarthome.viewer.callback;

import com.evlevio.smarthome.viewer.constant.ServerStatusEnum;

/** Callback: the connection to the vendor cloud changed; hmError is an ErrorEnum code. Delivered on the main thread. */
public interface IServerStatusListener {
    void onServerStatusChange(ServerStatusEnum serverStatus, int hmError);
}
