/* Stand-in for the camera SDK's StreamStateHandler (vendor SDK, not served). AudioDevice names
 * with it what MediaRenderViewImpl names StreamTasks.StreamStateTask, so its Callback is that task. */
package com.evlevio.smarthome.viewer.business.impl;

import com.evlevio.smarthome.viewer.callback.IMediaStreamStateCallback;

/** Holder of the stream-state callback type (the talk stream's name for a stream-state task). */
final class StreamStateHandler {
    private StreamStateHandler() {
    }

    /** A stream-state task under AudioDevice's name. */
    static class Callback extends StreamTasks.StreamStateTask {
        Callback(int streamId, int type, IMediaStreamStateCallback callback) {
            super(streamId, type, callback);
        }
    }
}
