/* Stand-in for the camera SDK's ImagePlayView (vendor SDK, not served): the view that plays JPEG
 * streams. Each render request takes the stream's next frame from the media library, decodes it
 * and shows it. */
package com.evlevio.smarthome.viewer.business.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import com.evlevio.smarthome.viewer.api.ui.ZJMediaRenderView;
import com.evlevio.smarthome.viewer.bean.config.StreamDescBean;
import com.evlevio.smarthome.viewer.constant.ErrorEnum;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shows the frames of one JPEG stream. requestRender may come from any thread; the frame is
 * decoded there and shown on the main thread, where the first-frame and time callbacks run too.
 */
final class ImagePlayView extends ImageView {
    private final int[] frameInfo = new int[4];
    private byte[] frameBuffer = new byte[1 << 20];
    private volatile int streamId;
    private volatile Bitmap current;
    private boolean firstFrameShown;
    private float osdSize;
    private TimeZone timeZone = TimeZone.getDefault();
    private ZJMediaRenderView.FirstVideoFrameShowCallback firstFrameCallback;
    private ZJMediaRenderView.TimeStampChangedCallback timeStampCallback;
    private final Paint osdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    ImagePlayView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setBackgroundColor(Color.BLACK);
        osdPaint.setColor(Color.WHITE);
    }

    void changeTimeOSDSize(float size) {
        osdSize = size;
        postInvalidate();
    }

    /** The camera's zone, e.g. "GMT+08:00", for the time text; currentTime is its clock now. */
    void setTimeZone(String zone, String currentTime) {
        if (zone != null && !zone.isEmpty()) {
            timeZone = TimeZone.getTimeZone(zone);
        }
    }

    void setTimeStampChangedCallback(ZJMediaRenderView.TimeStampChangedCallback callback) {
        timeStampCallback = callback;
    }

    void setFirstVideoFrameShowCallback(ZJMediaRenderView.FirstVideoFrameShowCallback callback) {
        firstFrameCallback = callback;
    }

    void startRecordStream(String deviceId, String startTime) {
        firstFrameShown = false;
    }

    void startRealTimeStream(String deviceId) {
        firstFrameShown = false;
    }

    void setMediaDescribe(int streamId, StreamDescBean desc) {
        this.streamId = streamId;
    }

    void orientationChanged(int orientation) {
        requestLayout();
    }

    void setRenderType(ZJMediaRenderView.VideoRenderType type) {
        switch (type) {
            case FIT_XY:
                setScaleType(ScaleType.FIT_XY);
                break;
            case CENTER_CROP:
                setScaleType(ScaleType.CENTER_CROP);
                break;
            default:
                setScaleType(ScaleType.FIT_CENTER);
                break;
        }
    }

    /** Takes the next frame of the stream, if one is due, and shows it. */
    void requestRender() {
        int id = streamId;
        if (id <= 0 || NativeMedia.getInstance().getVideoFrame(0, id, frameBuffer, frameInfo) != ErrorEnum.SUCCESS.intValue()) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(frameBuffer, 0, frameInfo[1]);
        final long timeStamp = frameInfo[0];
        if (bitmap == null) {
            return;
        }
        post(() -> {
            if (streamId != id) {
                return;
            }
            current = bitmap;
            setImageBitmap(bitmap);
            if (timeStampCallback != null) {
                timeStampCallback.onTimeStampChanged(timeStamp);
            }
            if (!firstFrameShown) {
                firstFrameShown = true;
                if (firstFrameCallback != null) {
                    firstFrameCallback.onFirstVideoFrameShow();
                }
            }
        });
    }

    /** A copy of the picture on screen, or null before the first frame. */
    Bitmap captureVideoImage() {
        Bitmap bitmap = current;
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    void stop() {
        streamId = 0;
    }

    void destroy() {
        stop();
        current = null;
        setImageDrawable(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (osdSize > 0 && current != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(timeZone);
            osdPaint.setTextSize(osdSize);
            canvas.drawText(format.format(new Date()), osdSize, getHeight() - osdSize, osdPaint);
        }
    }
}
