/* Stand-in for the camera SDK's StreamTasks (vendor SDK, not served): a request waiting for a
 * stream's state from the media library. */
package com.evlevio.smarthome.viewer.business.impl;

import com.evlevio.smarthome.viewer.callback.IMediaStreamStateCallback;

/** Holder of the stream-state task type. */
final class StreamTasks {
    private StreamTasks() {
    }

    /** Hands one stream's state changes to a callback until cancelled. */
    static class StreamStateTask {
        static final int DEFAULT_TYPE = 0;

        final int streamId;
        final int type;
        final IMediaStreamStateCallback callback;
        volatile boolean cancelled;

        StreamStateTask(int streamId, int type, IMediaStreamStateCallback callback) {
            this.streamId = streamId;
            this.type = type;
            this.callback = callback;
        }

        /** The task is keyed by its stream id. */
        int getTaskId() {
            return streamId;
        }

        void cancelRequest() {
            cancelled = true;
            NativeInternal.getInstance().unregisterStreamTask(streamId, this);
        }
    }
}
