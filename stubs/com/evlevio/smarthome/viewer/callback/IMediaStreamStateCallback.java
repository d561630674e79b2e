/* Stand-in for the camera SDK's IMediaStreamStateCallback (vendor SDK, not served). */
package com.evlevio.smarthome.viewer.callback;

import com.evlevio.smarthome.viewer.constant.VODTypeEnum;

/** State of one media stream as the media library reports it: created, closed or failed. */
public interface IMediaStreamStateCallback {
    void onError(int errorCode);

    void onSuccess(int streamId, VODTypeEnum type, int errorCode);

    void onError(int streamId, VODTypeEnum type, int errorCode);
}
