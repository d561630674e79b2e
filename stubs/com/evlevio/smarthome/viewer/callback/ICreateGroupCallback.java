/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: callback interface. */
package com.evlevio.smarthome.viewer.callback;

/** Callback: result of creating a group. Delivered on the main thread. */
public interface ICreateGroupCallback {
    void onSuccess(String groupId, String groupToken);
    void onError(int errorCode);
}
