/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: callback interface. */
package com.evlevio.smarthome.viewer.callback;

import com.evlevio.smarthome.viewer.constant.NatTypeEnum;

/** Callback: how a camera is connected. Delivered on the main thread. */
public interface IDeviceP2PStatusListener {
    void onP2PStatus(String deviceId, boolean isP2P, NatTypeEnum natType, NatTypeEnum remNatType);
}
