/* Stand-in for the camera SDK's IMediaStreamStateListener (vendor SDK, not served). */
package com.evlevio.smarthome.viewer.callback;

import com.evlevio.smarthome.viewer.constant.VODTypeEnum;

/** Hears a render view's stream being created or closed. */
public interface IMediaStreamStateListener {
    void onMediaStreamState(int streamId, VODTypeEnum type);
}
