/* Stand-in for the camera vendor's native media library (not served; a JNI library on a phone):
 * opens the camera's streams and hands out their frames. The stand-in camera computes each frame
 * as it runs: a picture with the camera's name, the time, the stream and its pan/tilt mark, JPEG
 * coded (VideoEncTypeEnum.JPEG). Local recordings are written as raw MJPEG: the frames' JPEG
 * files one after another (SOI FFD8 ... EOI FFD9), the format that openLocalFileStream reads. */
package com.evlevio.smarthome.viewer.business.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.evlevio.smarthome.viewer.api.IZJViewerDevice;
import com.evlevio.smarthome.viewer.api.IZJViewerStream;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.bean.HumanRegion;
import com.evlevio.smarthome.viewer.bean.config.AudioParamBean;
import com.evlevio.smarthome.viewer.bean.config.CameraBean;
import com.evlevio.smarthome.viewer.bean.config.DeviceBean;
import com.evlevio.smarthome.viewer.bean.config.LocalFileParam;
import com.evlevio.smarthome.viewer.bean.config.StreamBean;
import com.evlevio.smarthome.viewer.bean.config.StreamDescBean;
import com.evlevio.smarthome.viewer.bean.config.VideoParamBean;
import com.evlevio.smarthome.viewer.cloud.Camera;
import com.evlevio.smarthome.viewer.cloud.ZJCloud;
import com.evlevio.smarthome.viewer.constant.ErrorEnum;
import com.evlevio.smarthome.viewer.constant.InversionTypeEnum;
import com.evlevio.smarthome.viewer.constant.VideoEncTypeEnum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The media library: every open stream by id, each pulling frames from its camera. Frames are made
 * when a reader asks and the frame interval has passed, so a stream runs at its camera's rate.
 */
public final class NativeMedia implements IZJViewerStream {
    static final int KIND_LIVE = 0;
    static final int KIND_RECORD = 1;
    static final int KIND_CLOUD = 2;
    static final int KIND_LOCAL = 3;
    static final int KIND_PUSH = 4;

    private static final NativeMedia instance = new NativeMedia();

    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<Integer, MediaStream> streams = new ConcurrentHashMap<>();
    private AudioParamBean pushAudioParam;
    private VideoEncTypeEnum decodeType = VideoEncTypeEnum.UNKNOWN;

    /** One open stream and the state of its frames. */
    static final class MediaStream {
        final int id;
        final String deviceId;
        final int kind;
        final VideoParamBean video;
        long startMillis;
        long openedAt = System.currentTimeMillis();
        long pausedAt;
        int scale = 1;
        long lastFrameAt;
        int timestamp;
        byte[] jpeg;
        List<byte[]> fileFrames;
        int fileIndex;
        OutputStream recorder;
        String recordPath;
        int regionFlag;
        long pushedSamples;

        MediaStream(int id, String deviceId, int kind, VideoParamBean video) {
            this.id = id;
            this.deviceId = deviceId;
            this.kind = kind;
            this.video = video;
            this.startMillis = System.currentTimeMillis();
        }
    }

    private NativeMedia() {
    }

    public static NativeMedia getInstance() {
        return instance;
    }

    /** Fills out with the stream's description; an unknown stream gets an UNKNOWN encoding. */
    public void getStreamDesc(int streamType, int streamId, StreamDescBean out) {
        MediaStream s = streams.get(streamId);
        out.setVideoParam(s != null ? s.video : new VideoParamBean(VideoEncTypeEnum.UNKNOWN, 0, 0, 0, 0));
        if (s != null) {
            out.setAudioParam(audioParamOf(s.deviceId));
        }
    }

    /** Turns person detection (the region model) on or off for a stream. */
    public void setStreamReginModelOpenFlag(int streamId, int flag) {
        MediaStream s = streams.get(streamId);
        if (s != null) {
            s.regionFlag = flag;
        }
    }

    /** The person box at a frame time; the stand-in camera's picture shows nobody, so it is empty. */
    public void getStreamRegionInfByTimeStamp(int streamId, int timeStamp, HumanRegion out) {
        out.setHumanRegionX(0);
        out.setHumanRegionY(0);
        out.setHumanRegionW(0);
        out.setHumanRegionH(0);
    }

    @Override
    public int openLiveStreamEx(String deviceId, int streamType, int camTag, int streamIndex) {
        if (!NativeInternal.getInstance().isReachable(deviceId)) {
            return -1;
        }
        return open(deviceId, KIND_LIVE, streamIndex, null);
    }

    @Override
    public int openRecordStream(String deviceId, int camTag, String startTime) {
        return NativeInternal.getInstance().isReachable(deviceId) ? open(deviceId, KIND_RECORD, 0, startTime) : -1;
    }

    @Override
    public int openCloudStream(String deviceId, int camTag, String startTime) {
        return deviceOf(deviceId) != null ? open(deviceId, KIND_CLOUD, 0, startTime) : -1;
    }

    @Override
    public int openLocalFileStream(String path) {
        List<byte[]> frames = readFrames(path);
        if (frames.isEmpty()) {
            return -1;
        }
        Bitmap first = BitmapFactory.decodeByteArray(frames.get(0), 0, frames.get(0).length);
        int id = nextId.getAndIncrement();
        MediaStream s = new MediaStream(id, null, KIND_LOCAL, new VideoParamBean(VideoEncTypeEnum.JPEG,
                first != null ? first.getWidth() : 0, first != null ? first.getHeight() : 0, 10, 10));
        s.fileFrames = frames;
        streams.put(id, s);
        return id;
    }

    @Override
    public void closeStream(int streamId) {
        MediaStream s = streams.remove(streamId);
        if (s != null && s.recorder != null) {
            finishRecord(s, ErrorEnum.SUCCESS.intValue());
        }
    }

    @Override
    public void pauseStream(int streamId) {
        MediaStream s = streams.get(streamId);
        if (s != null && s.pausedAt == 0) {
            s.pausedAt = System.currentTimeMillis();
        }
    }

    @Override
    public void resumeStream(int streamId) {
        MediaStream s = streams.get(streamId);
        if (s != null && s.pausedAt != 0) {
            s.openedAt += System.currentTimeMillis() - s.pausedAt;
            s.pausedAt = 0;
        }
    }

    @Override
    public void seekStream(int streamId, String time) {
        MediaStream s = streams.get(streamId);
        Long millis = parseTime(time);
        if (s != null && millis != null) {
            s.startMillis = millis;
            s.openedAt = System.currentTimeMillis();
        }
    }

    @Override
    public boolean seekLocalFileStream(int streamId, int sec) {
        MediaStream s = streams.get(streamId);
        int index = sec * (s != null ? s.video.getFrameRate() : 0);
        if (s == null || s.fileFrames == null || sec < 0 || index >= s.fileFrames.size()) {
            return false;
        }
        s.fileIndex = index;
        return true;
    }

    @Override
    public void setStreamPlayScale(int streamId, int gap, int skipFrameNum) {
        MediaStream s = streams.get(streamId);
        if (s != null) {
            s.scale = Math.max(1, gap);
        }
    }

    /** Writes the current frame and every later one to path until stopRecordMP4 or closeStream. */
    @Override
    public void startRecordMP4(int streamId, String path) {
        MediaStream s = streams.get(streamId);
        if (s == null) {
            NativeInternal.getInstance().postRecordResult(ErrorEnum.ERR_PARAM.intValue(), path);
            return;
        }
        synchronized (s) {
            try {
                s.recorder = new FileOutputStream(path);
                s.recordPath = path;
                s.recorder.write(s.jpeg != null ? s.jpeg : frameJpeg(s, System.currentTimeMillis()));
            } catch (IOException e) {
                s.recorder = null;
                NativeInternal.getInstance().postRecordResult(ErrorEnum.ERR_FILE.intValue(), path);
            }
        }
    }

    @Override
    public void stopRecordMP4(int streamId) {
        MediaStream s = streams.get(streamId);
        if (s != null && s.recorder != null) {
            finishRecord(s, ErrorEnum.SUCCESS.intValue());
        }
    }

    @Override
    public LocalFileParam getLocalFileParam(String path) {
        List<byte[]> frames = readFrames(path);
        return new LocalFileParam(frames.isEmpty() ? VideoEncTypeEnum.UNKNOWN : VideoEncTypeEnum.JPEG,
                frames.size(), frames.size() / 10);
    }

    @Override
    public void setVideoEncType(VideoEncTypeEnum encType) {
        decodeType = encType;
    }

    @Override
    public StreamDescBean getStreamDesc(int streamId) {
        return getStreamDesc(streamId, 0);
    }

    @Override
    public StreamDescBean getStreamDesc(int streamId, int index) {
        MediaStream s = streams.get(streamId + index);
        if (s == null) {
            return null;
        }
        StreamDescBean desc = new StreamDescBean();
        getStreamDesc(0, s.id, desc);
        return desc;
    }

    @Override
    public int getVideoDecodedFrame(int camId, int streamId, byte[] y, byte[] u, byte[] v, int[] size, int[] info) {
        byte[] jpeg = getVideoFrame(camId, streamId, info);
        if (jpeg == null) {
            return ErrorEnum.ERR_TRYAGAIN.intValue();
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return bitmap == null || toYuv(bitmap, y, u, v, null, size) < 0
                ? ErrorEnum.ERR_TRYAGAIN.intValue() : ErrorEnum.SUCCESS.intValue();
    }

    @Override
    public int getVideoDecodedFrameEx(int camId, int streamId, byte[] y, byte[] u, byte[] v, int[] size, int speed, int[] info) {
        return getVideoDecodedFrame(camId, streamId, y, u, v, size, info);
    }

    @Override
    public int getVideoFrame(int camId, int streamId, byte[] frame, int[] info) {
        byte[] jpeg = getVideoFrame(camId, streamId, info);
        if (jpeg == null || jpeg.length > frame.length) {
            info[1] = 0;
            return ErrorEnum.ERR_TRYAGAIN.intValue();
        }
        System.arraycopy(jpeg, 0, frame, 0, jpeg.length);
        return ErrorEnum.SUCCESS.intValue();
    }

    /** The camera's audio, 20 ms per call: the side streams send none. */
    @Override
    public int getAudioFrame(int streamId, byte[] buffer, int[] params) {
        pace(20);
        return 0;
    }

    /** 20 ms of the camera's sound (a quiet 400 Hz hum at 8 kHz), paced as the camera sends it. */
    @Override
    public int getAudioDecodedFrame(int streamId, short[] pcm) {
        pace(20);
        MediaStream s = streams.get(streamId);
        if (s == null || s.pausedAt != 0) {
            return 0;
        }
        int n = Math.min(160, pcm.length);
        long t0 = (System.currentTimeMillis() - s.openedAt) * 8;
        for (int i = 0; i < n; i++) {
            pcm[i] = (short) (300 * Math.sin(2 * Math.PI * 400 * (t0 + i) / 8000.0));
        }
        return n;
    }

    @Override
    public int startPushAudioStream(String deviceId) {
        return NativeInternal.getInstance().isReachable(deviceId) ? open(deviceId, KIND_PUSH, 0, null) : -1;
    }

    @Override
    public void stopPushAudioStream(int streamId) {
        closeStream(streamId);
    }

    /** The talk audio reaches every open talk stream's camera, which keeps it. */
    @Override
    public void writePushAudioFrame(short[] pcm, int length) {
        for (MediaStream s : streams.values()) {
            if (s.kind == KIND_PUSH) {
                s.pushedSamples += length;
                Camera camera = ZJCloud.get().camera(s.deviceId);
                for (int i = 0; camera != null && i < length; i++) {
                    camera.heard.add(pcm[i]);
                }
            }
        }
    }

    @Override
    public void setPushAudioParam(AudioParamBean param) {
        pushAudioParam = param;
    }

    /** The device ids of the open talk streams: the cameras that play the user's voice. */
    public List<String> getTalkingDevices() {
        List<String> ids = new ArrayList<>();
        for (MediaStream s : streams.values()) {
            if (s.kind == KIND_PUSH) {
                ids.add(s.deviceId);
            }
        }
        return ids;
    }

    boolean isOpen(int streamId) {
        return streams.containsKey(streamId);
    }

    /** Whether this talk stream's camera already plays another talk stream (one talker at a time). */
    boolean isTalkTaken(int streamId) {
        MediaStream s = streams.get(streamId);
        if (s == null || s.kind != KIND_PUSH) {
            return false;
        }
        for (MediaStream other : streams.values()) {
            if (other != s && other.kind == KIND_PUSH && other.deviceId.equals(s.deviceId) && other.id < s.id) {
                return true;
            }
        }
        return false;
    }

    private int open(String deviceId, int kind, int streamIndex, String startTime) {
        int id = nextId.getAndIncrement();
        MediaStream s = new MediaStream(id, deviceId, kind, videoParamOf(deviceId, streamIndex));
        Long start = parseTime(startTime);
        if (start != null) {
            s.startMillis = start;
        }
        streams.put(id, s);
        return id;
    }

    /** The next frame if its time has come (or the current one for a new reader), else null. */
    private byte[] getVideoFrame(int camId, int streamId, int[] info) {
        MediaStream s = streams.get(streamId);
        if (s == null || s.kind == KIND_PUSH) {
            return null;
        }
        synchronized (s) {
            long now = System.currentTimeMillis();
            int rate = Math.max(1, s.video.getFrameRate()) * s.scale;
            if (s.pausedAt != 0 || (s.jpeg != null && now - s.lastFrameAt < 1000 / rate)) {
                return null;
            }
            if (s.fileFrames != null) {
                if (s.fileIndex >= s.fileFrames.size()) {
                    return null;
                }
                s.jpeg = s.fileFrames.get(s.fileIndex++);
            } else {
                s.jpeg = frameJpeg(s, now);
            }
            s.lastFrameAt = now;
            s.timestamp = (int) (now - s.openedAt);
            info[0] = s.timestamp;
            info[1] = s.jpeg.length;
            info[2] = 0;
            info[3] = 1;
            if (s.recorder != null) {
                try {
                    s.recorder.write(s.jpeg);
                } catch (IOException e) {
                    finishRecord(s, ErrorEnum.ERR_FILE.intValue());
                }
            }
            return s.jpeg;
        }
    }

    /** Draws the camera's picture at this moment and codes it as JPEG. */
    private byte[] frameJpeg(MediaStream s, long now) {
        int w = Math.max(16, s.video.getVideoWidth());
        int h = Math.max(16, s.video.getVideoHeight());
        IZJViewerDevice device = ZJViewerSdk.getInstance().newDeviceInstance(s.deviceId);
        DeviceBean info = device.getDeviceInfo();
        CameraBean cam = device.getCamInfo();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (cam != null && cam.getCurInversionType() == InversionTypeEnum.VERTICAL_DOWN.intValue()) {
            canvas.rotate(180, w / 2f, h / 2f);
        }
        canvas.drawColor(Color.HSVToColor(new float[]{(s.deviceId.hashCode() & 0x7fffffff) % 360, 0.6f, 0.45f}));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(90, 255, 255, 255));
        long shown = s.startMillis + (now - s.openedAt) * s.scale;
        float sweep = (shown / 40) % w;
        canvas.drawRect(sweep, 0, sweep + w / 20f, h, paint);
        int[] pos = NativeInternal.getInstance().getPtzPosition(s.deviceId);
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(Math.max(2, h / 90f));
        float cx = w / 2f + pos[0] * w / 720f;
        float cy = h / 2f - pos[1] * h / 180f;
        canvas.drawLine(cx - w / 16f, cy, cx + w / 16f, cy, paint);
        canvas.drawLine(cx, cy - w / 16f, cx, cy + w / 16f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(h / 9f);
        canvas.drawText(info != null ? info.getDeviceName() : s.deviceId, w / 20f, h / 6f, paint);
        paint.setTextSize(h / 12f);
        canvas.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(shown)), w / 20f, h * 0.9f, paint);
        canvas.drawText((s.kind == KIND_LIVE ? "LIVE " : "PLAYBACK ") + w + "x" + h + "  PTZ " + pos[0] + "," + pos[1], w / 20f, h * 0.3f, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /** Converts a frame to I420 planes (and NV12 uv when given); returns the YUV length. */
    static int toYuv(Bitmap bitmap, byte[] y, byte[] u, byte[] v, byte[] uv, int[] size) {
        int w = bitmap.getWidth() & ~1;
        int h = bitmap.getHeight() & ~1;
        size[0] = w;
        size[1] = h;
        if (y == null || y.length < w * h || u == null || u.length < w * h / 4 || v == null || v.length < w * h / 4) {
            return 0;
        }
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = argb[j * w + i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                y[j * w + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((j & 1) == 0 && (i & 1) == 0) {
                    int k = (j / 2) * (w / 2) + i / 2;
                    u[k] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    v[k] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    if (uv != null && uv.length >= 2 * k + 2) {
                        uv[2 * k] = u[k];
                        uv[2 * k + 1] = v[k];
                    }
                }
            }
        }
        return w * h * 3 / 2;
    }

    private void finishRecord(MediaStream s, int status) {
        String path;
        synchronized (s) {
            path = s.recordPath;
            try {
                if (s.jpeg != null && status == ErrorEnum.SUCCESS.intValue()) {
                    s.recorder.write(s.jpeg);
                }
                s.recorder.close();
            } catch (IOException e) {
                status = ErrorEnum.ERR_FILE.intValue();
            }
            s.recorder = null;
        }
        NativeInternal.getInstance().postRecordResult(status, path);
    }

    /** The camera's stream list entry for that index; a camera that lists none sends 640x360 JPEG. */
    private static VideoParamBean videoParamOf(String deviceId, int streamIndex) {
        CameraBean cam = ZJViewerSdk.getInstance().newDeviceInstance(deviceId).getCamInfo();
        List<StreamBean> list = cam != null ? cam.getStreamerList() : null;
        if (list != null && !list.isEmpty()) {
            StreamBean bean = list.get(Math.min(Math.max(streamIndex, 0), list.size() - 1));
            if (bean != null && bean.getVideoParam() != null) {
                return bean.getVideoParam();
            }
        }
        return streamIndex == 0 ? new VideoParamBean(VideoEncTypeEnum.JPEG, 640, 360, 10, 10)
                : new VideoParamBean(VideoEncTypeEnum.JPEG, 320, 180, 10, 10);
    }

    private static AudioParamBean audioParamOf(String deviceId) {
        CameraBean cam = deviceId != null ? ZJViewerSdk.getInstance().newDeviceInstance(deviceId).getCamInfo() : null;
        return new AudioParamBean(cam != null ? cam.getAudioDecAbility() : 0, 8000, 1, 16);
    }

    private static DeviceBean deviceOf(String deviceId) {
        return deviceId == null ? null : ZJViewerSdk.getInstance().newDeviceInstance(deviceId).getDeviceInfo();
    }

    private static Long parseTime(String time) {
        if (time == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /** Splits a raw MJPEG file into its JPEG frames (FFD8 starts one, FFD9 ends it). */
    private static List<byte[]> readFrames(String path) {
        List<byte[]> frames = new ArrayList<>();
        byte[] data;
        try {
            data = Files.readAllBytes(new File(path).toPath());
        } catch (IOException | RuntimeException e) {
            return frames;
        }
        int start = -1;
        for (int i = 0; i + 1 < data.length; i++) {
            if (start < 0 && (data[i] & 0xff) == 0xFF && (data[i + 1] & 0xff) == 0xD8) {
                start = i;
            } else if (start >= 0 && (data[i] & 0xff) == 0xFF && (data[i + 1] & 0xff) == 0xD9) {
                byte[] frame = new byte[i + 2 - start];
                System.arraycopy(data, start, frame, 0, frame.length);
                frames.add(frame);
                start = -1;
                i++;
            }
        }
        return frames;
    }

    private static void pace(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
