/* Stand-in for the camera SDK's HardwareVideoDecoder (vendor SDK, not served; a MediaCodec
 * wrapper on a phone): decodes the stand-in camera's frames (JPEG) into the YUV planes that
 * GLRenderer and VideoSurfaceRenderer draw. */
package com.evlevio.smarthome.viewer.business.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes one compressed frame per call into I420 planes plus the interleaved (NV12) uv plane.
 * Returns the YUV length, 0 when the planes are too small for the frame (the size is still
 * reported), -1 for a frame that does not decode, -2 once released.
 */
final class HardwareVideoDecoder {
    private final boolean h265;
    private DecoderCallback callback;
    private boolean started;
    private boolean released;

    /** Told the layout of the decoded chroma: planar (three planes) here. */
    interface DecoderCallback {
        void setSemiPlanar(boolean semiPlanar);
    }

    HardwareVideoDecoder(boolean h265) {
        this.h265 = h265;
    }

    void setCallback(DecoderCallback callback) {
        this.callback = callback;
    }

    void configure(int width, int height) {
        started = true;
        if (callback != null) {
            callback.setSemiPlanar(false);
        }
    }

    int decodeFramesToImage(byte[] frame, int length, int timeStamp, byte[] y, byte[] u, byte[] v, byte[] uv, int[] size) {
        if (released) {
            return -2;
        }
        if (!started) {
            return -1;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(frame, 0, length);
        if (bitmap == null) {
            return -1;
        }
        int result = NativeMedia.toYuv(bitmap, y, u, v, uv, size);
        bitmap.recycle();
        return result;
    }

    void flush() {
    }

    void stop() {
        started = false;
    }

    void restart() {
        started = !released;
    }

    void release() {
        started = false;
        released = true;
    }
}
