/*
 * Runs one shared audio pipeline for live device streams, kept as a lazily created singleton.
 * activateVoice binds a media stream and calls initAudio, which builds the microphone AudioRecord
 * and the AudioTrack, sets the push audio parameters, starts the native side and submits two pool
 * tasks. The receive loop pulls decoded samples of the bound stream and hands them to native
 * putPlayData2. The send loop takes captured frames from native getAecData2, optionally passes
 * them through JNISoundTouch, writes them to the push stream and posts a dB level to the talk
 * volume callback. Pause, resume and release come in two forms: posted to the main looper, or
 * "InCall" versions run directly on the caller thread from activateVoice under the VOICE lock. The
 * static running flag and the playing and recording fields are read by the pool threads to decide
 * when to work and when to exit.
 */
package com.evlevio.smarthome.viewer.business.impl;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.amoment.audio.JNISoundTouch;
import com.evlevio.smarthome.viewer.api.ZJLog;
import com.evlevio.smarthome.viewer.api.ZJViewerSdk;
import com.evlevio.smarthome.viewer.api.ui.ZJMediaRenderView;
import com.evlevio.smarthome.viewer.api.ui.ZJMediaRenderView.TalkVolumeCallback;
import com.evlevio.smarthome.viewer.bean.config.AudioParamBean;
import com.evlevio.smarthome.viewer.callback.IMediaStreamStateCallback;
import com.evlevio.smarthome.viewer.constant.AudioEncTypeEnum;

import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import threading.ThreadPoolManager;

final class AudioDevice {
    private final String TAG = AudioDevice.class.getSimpleName();
    /**
     * Used as the lock for activateVoice and destroyAudio; because string literals are interned,
     * any other code synchronizing on the literal "voice" shares this same lock.
     */
    private final static String VOICE = "voice";

    private int bufferCount = 0;
    /**
     * Samples written to the AudioTrack but not yet played: playAudio adds what it writes and
     * subtracts how far the playback head has moved; both resume-play paths reset it to 0.
     */
    private int pendingSamples = 0;
    /**
     * Head position seen on the previous playAudio call, the baseline for measuring how many
     * samples played since then.
     */
    private int lastPlaybackHeadPosition = 0;
    private boolean recording;
    private boolean playing;

    private AudioRecord audioRecord = null;
    private AudioTrack audioTrack = null;
    private NoiseSuppressor noiseSuppressor;
    /**
     * Stream whose decoded audio is played; 0 means none is bound, and activateVoice returns early
     * when it is given this same id again.
     */
    private int mediaStreamId;
    /**
     * Id returned by startPushAudioStream while talking; 0 when no push stream is open, which the
     * pause and release paths check before stopping it.
     */
    private int pushStreamId;
    /**
     * Streams registered through addStreamId; a copy-on-write list lets the receive loop iterate
     * while other threads add or remove ids.
     */
    private List<Integer> streamIds = new CopyOnWriteArrayList<>();
    /**
     * Talk volume callbacks keyed by device id; resuming the record picks the one for the current
     * deviceId.
     */
    private Map<String, TalkVolumeCallback> talkVolumeCallbacks = new ConcurrentHashMap<>();
    private String deviceId;
    private TalkVolumeCallback talkVolumeCallback;
    private AudioEncTypeEnum encType = AudioEncTypeEnum.G711U;

    /**
     * Rate for the AudioTrack only, set by applyAudioParam; it takes effect when createAudioTrack
     * runs again, i.e. at the next initAudio.
     */
    private int playSampleRate = 8000;
    JNISoundTouch soundTouch;
    /**
     * When true, the send loop routes every full frame through soundTouch before pushing it.
     */
    boolean soundTouchEnabled;

    private Context context;

    private static AudioDevice instance;
    /**
     * Static and volatile so both pool loops see changes made on other threads; initAudio sets it,
     * destroyAudio and releaseAudio clear it and the loops then exit.
     */
    private static volatile boolean running;

    private AudioDevice() {
        init();
    }

    /**
     * Builds the instance on first use; destroyAudio sets instance back to null, so the next call
     * makes a new object and runs native init again.
     */
    public static AudioDevice getInstance() {
        if (instance == null) {
            synchronized (AudioDevice.class) {
                if (instance == null) {
                    instance = new AudioDevice();
                }
            }
        }
        return instance;
    }

    /**
     * Native side of the pipeline; the Java code ignores the int these return except for
     * getAecData2, whose count decides whether a frame is used.
     */
    private native int init();

    private native int start(boolean playAudio, boolean recAudio);

    private native int stop();

    private native int getAecData2(short[] frame, int frameLen);

    private native int putPlayData2(short[] frame, int frameLen);

    private native int stopRecord();

    private native int startRecord();

    private native int stopPlay();

    private native int startPlay();

    private native int destroy();

    /**
     * Target for the posted pause, resume and release runnables, which therefore run on the main
     * thread after the calling method has returned.
     */
    private final Handler mainHandler = new MainThreadHandler(Looper.getMainLooper());

    private static class MainThreadHandler extends Handler {
        public MainThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Each flag is set while its loop runs, so a second execution of the same Runnable returns at
     * once instead of starting a parallel loop.
     */
    private boolean recvTaskRunning = false;
    private boolean sendTaskRunning = false;
    private Runnable recvTask = new Runnable() {
        @Override
        public void run() {
            if (!recvTaskRunning) {
                runAudioRecvLoop();
            }
        }
    };

    private Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            if (!sendTaskRunning) {
                runAudioSendLoop();
            }
        }
    };

    /**
     * Loops until running is cleared or the thread is interrupted; it spins without sleeping,
     * pacing itself only on the stream calls.
     */
    private void runAudioRecvLoop() {
        recvTaskRunning = true;

        // audioData takes up to 2048 decoded samples; rawFrame and params are scratch outputs for
        // getAudioFrame.
        short[] audioData = new short[2048];
        byte[] rawFrame = new byte[2048];
        int[] params = new int[3];

        try {
            while (running) {
                if (Thread.currentThread().isInterrupted()) {
                    ZJLog.e(TAG, "--------------------------");
                    break;
                }

                // Frames of every registered stream other than mediaStreamId are fetched into
                // rawFrame and params and then dropped; only the bound stream is played.
                for (int streamId : streamIds) {
                    if (!running) {
                        break;
                    }

                    if (mediaStreamId != streamId) {
                        ZJViewerSdk jvs = ZJViewerSdk.getInstance();
                        jvs.getStreamInstance().getAudioFrame(streamId, rawFrame, params);
                    }
                }

                if (mediaStreamId != 0 && running) {
                    ZJViewerSdk jvs = ZJViewerSdk.getInstance();
                    int readSize = jvs.getStreamInstance().getAudioDecodedFrame(mediaStreamId, audioData);

                    // readSize is a count of 16-bit samples; nothing reaches the native player
                    // while playing is false, though frames are still read.
                    if (readSize > 0 && playing) {
                        putPlayData2(audioData, readSize);

                        ZJMediaRenderView.setAudeoRate(readSize);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ZJLog.i(TAG, e.toString());
        } finally {
            // Cleared in finally so that even after an exception the next restartTasks can start
            // the loop again.
            recvTaskRunning = false;
            ZJLog.i(TAG, "stop buffer thread");
        }
    }

    private void runAudioSendLoop() {
        sendTaskRunning = true;
        try {
            // 160 << 1 gives 320 samples per frame, which at the 8000 Hz capture rate is 40 ms of
            // audio.
            int frameLen = 160;
            short[] frame = new short[frameLen << 1];
            while (true) {
                if (!running || Thread.currentThread().isInterrupted()) {
                    break;
                }

                if (recording) {
                    short[] mFrame;
                    int readSize = getAecData2(frame, frame.length);

                    // Partial reads are dropped; only a completely filled 320-sample frame is
                    // pushed and measured.
                    if (readSize == frame.length) {

                        if (soundTouchEnabled) {
                            soundTouch.putSamples(frame, frame.length);
                            mFrame = soundTouch.receiveSamples();
                        } else {
                            mFrame = frame;
                        }

                        // Push the processed frame to the device
                        ZJViewerSdk jvs = ZJViewerSdk.getInstance();
                        jvs.getStreamInstance().writePushAudioFrame(mFrame, frame.length);

                        // Volume level in dB from the mean energy of the frame
                        long sumVolume = 0;
                        for (int i = 0; i < mFrame.length; i++) {
                            sumVolume += mFrame[i] * mFrame[i];
                        }

                        // Mean energy per sample in dB: a frame whose samples are all ±100 gives
                        // mean 10000 and 10 * log10(10000) = 40. A silent frame gives log10(0) =
                        // -Infinity, which casts to Integer.MIN_VALUE, so the level >= 0 check
                        // skips it.
                        double mean = sumVolume / (double) readSize;
                        double volume = 10 * Math.log10(mean);

                        final int level = (int) volume;
                        if (level >= 0 && talkVolumeCallback != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the main thread because pauseAudioRecord
                                    // can null the callback between posting and running.
                                    if (talkVolumeCallback != null) {
                                        talkVolumeCallback.onProgressChange(level);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // Idle poll while not talking, so recording can start up to half a second
                    // after it is resumed.
                    Thread.sleep(500);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ZJLog.e(TAG, "audio send thread error:" + e.getMessage());
        } finally {
            sendTaskRunning = false;
            ZJLog.i(TAG, "stop send thread");
        }
    }

    private String pendingText = "";

    private DataOutputStream debugOutput = null;

    private int sampleRate = 8000;

    private ByteBuffer playBuffer = ByteBuffer.allocateDirect(2048);
    /**
     * 8000 Hz * 2 bytes * 1 channel * 20 / 1000 gives 320 bytes, i.e. 20 ms of 16-bit mono
     * capture; recordBytes matches this size.
     */
    private ByteBuffer recBuffer = ByteBuffer.allocateDirect(sampleRate * 2 * 1 * 20 / 1000);
    private byte[] playBytes = new byte[2048];
    private byte[] recordBytes = new byte[recBuffer.capacity()];

    /**
     * Returns -2 when not playing and -1 when the track accepted fewer bytes than asked. Otherwise
     * it returns the queued sample count, or 0 while recording. Example: pendingSamples 0, 640
     * bytes written adds 320; if the head moved from 0 to 100, pending becomes 220 and 220 is
     * returned when not recording.
     */
    private int playAudio(int nSize) {
        int sample = 0;
        try {
            if (!playing) {
                return -2;
            }

            // playBuffer is 2048 bytes, the same as playBytes, so the get below needs the whole
            // buffer; clear resets the position when less remains, and the rewind after the write
            // restores it for the next call.
            if (playBuffer.remaining() < playBytes.length) {
                playBuffer.clear();
            }

            playBuffer.get(playBytes);

            int n = audioTrack.write(playBytes, 0, nSize);

            playBuffer.rewind();

            // Bytes written, halved to 16-bit samples.
            pendingSamples += n >> 1;
            int headPosition = audioTrack.getPlaybackHeadPosition();
            // A head position lower than the baseline means the track restarted counting, so the
            // baseline restarts at 0.
            if (headPosition < lastPlaybackHeadPosition) {
                lastPlaybackHeadPosition = 0;
            }
            // The compound assignment also stores the new pending count back into pendingSamples.
            int queuedSamples = pendingSamples -= headPosition - lastPlaybackHeadPosition;
            lastPlaybackHeadPosition = headPosition;

            if (!recording) {
                sample = queuedSamples;
            }

            // pendingSamples has already been updated with the partial write before -1 is
            // returned.
            if (n != nSize) {
                return -1;
            }

        } catch (Exception e) {
            e.printStackTrace();
            ZJLog.e(TAG, "playAudio err:" + e.getMessage());
        }

        return sample;
    }

    /**
     * Returns -2 when not recording and -1 on a short read. Otherwise it returns the current
     * pendingSamples count, which playAudio maintains.
     */
    private int recordAudio(int nSize) {
        try {
            if (!recording) {
                return -2;
            }
            // recBuffer is refilled from position 0 each call; put copies all of recordBytes,
            // which is exactly recBuffer's capacity.
            recBuffer.rewind();
            int n = audioRecord.read(recordBytes, 0, nSize);

            recBuffer.put(recordBytes);

            if (n == nSize) {
                return pendingSamples;
            } else {
                return -1;
            }
        } catch (Exception e) {
            // An exception is logged and falls through to return pendingSamples, the same value as
            // a successful read.
            ZJLog.e(TAG, "recordAudio err:" + e.getMessage());
        }

        return pendingSamples;
    }

    public void disableSoundTouch() {
        // Only the flag is cleared; the JNISoundTouch object is kept, and the record pause paths
        // still call its clear.
        soundTouchEnabled = false;
    }

    public void setSoundTouch(JNISoundTouch soundTouch) {
        this.soundTouch = soundTouch;
        soundTouchEnabled = true;
    }

    /**
     * Rounds the minimum buffer up to a multiple of 4096 bytes: 3528 becomes (0 + 1) * 4096 =
     * 4096, 8192 stays, and an error result is replaced by 4096. API 23 and later use the builder,
     * older versions the stream-type constructor.
     */
    private void createAudioTrack() {
        int minBufSize = AudioTrack.getMinBufferSize(playSampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        ZJLog.e(TAG, "createTracker getMinBufferSize: " + minBufSize);

        if (minBufSize == AudioTrack.ERROR_BAD_VALUE || minBufSize == AudioTrack.ERROR) {
            // let's just estimate a buffer size
            minBufSize = 4096;
        } else if (minBufSize % 4096 != 0) {
            minBufSize = ((minBufSize / 4096) + 1) * 4096;
        }

        ZJLog.i(TAG, "createTracker use minBufSize: " + minBufSize);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioTrack = new AudioTrack.Builder()
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setAudioFormat(new AudioFormat.Builder()
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .setSampleRate(playSampleRate)
                                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                                .build())
                        .setBufferSizeInBytes(minBufSize)
                        .build();
            } else {
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        playSampleRate, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, minBufSize,
                        AudioTrack.MODE_STREAM);
            }
        } catch (Exception e) {
            ZJLog.e(TAG, "init audio play fail:" + e.getMessage());
            // On an exception audioTrack keeps whatever value it had before.
            return;
        }

        // A track that failed to initialize is released and set to null, and the null checks in
        // the pause, resume and release paths then skip it.
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            audioTrack.release();
            audioTrack = null;
            ZJLog.e(TAG, "init audio play state = AudioTrack.STATE_INITIALIZED");
        }
    }

    /**
     * Order matters: devices and push parameters are set up, then running is set before start and
     * before the tasks are submitted, since both loops exit as soon as they see running false.
     */
    private void initAudio() {
        try {
            ZJLog.i(TAG, "initAudio");
            createAudioRecord();
            createAudioTrack();

            clampStreamVolume();

            int audioDecAbility = ZJViewerSdk.getInstance().newDeviceInstance(deviceId).getCamInfo().getAudioDecAbility();
            // Push format uses the device's audio decode ability with the 8000 Hz capture rate,
            // one channel and 16 bits per sample.
            AudioParamBean audioParamBean = new AudioParamBean(audioDecAbility, sampleRate, 1, 16);
            ZJViewerSdk.getInstance().getStreamInstance().setPushAudioParam(audioParamBean);

            running = true;
            start(true, false);

            if (playing) {
                audioTrack.play();
                startPlay();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Outside the try, so the loops are resubmitted even when setup throws part way.
        restartTasks();
    }

    /**
     * Only ever lowers STREAM_MUSIC to its maximum when the current value reports higher; with no
     * context it does nothing.
     */
    private void clampStreamVolume() {
        if (context == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mMaxSystemVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int mCurSystemVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        ZJLog.i(TAG, "vol cur:" + mCurSystemVolume + ",max:" + mMaxSystemVolume);
        if (mCurSystemVolume > mMaxSystemVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMaxSystemVolume, 0);
        }
    }

    /**
     * A loop that is already running keeps going; its fresh submission then returns at once
     * through the recvTaskRunning and sendTaskRunning check.
     */
    private void restartTasks() {
        ThreadPoolManager.Companion globals = ThreadPoolManager.Companion;
        globals.getInstance().getThreadPool().remove(recvTask);
        globals.getInstance().getThreadPool().remove(sendTask);
        globals.getInstance().getThreadPool().execute(recvTask);
        globals.getInstance().getThreadPool().execute(sendTask);
    }

    /**
     * Synchronous twin of pauseAudioPlay for use inside activateVoice; native playback stops
     * first, then the track is paused and flush drops audio not yet played.
     */
    private void pauseAudioPlayInCall() {
        ZJLog.i(TAG, "pauseAudioPlayInCall");

        if (playing && audioTrack != null) {
            playing = false;
            stopPlay();
            audioTrack.pause();
            audioTrack.flush();
        }
    }

    /**
     * Synchronous twin of pauseAudioRecord. It sends -2 to the volume callback and drops it, so
     * the next resume fetches the callback for the then-current deviceId. It also stops the push
     * stream and removes its stream callback.
     */
    private void pauseAudioRecordInCall() {
        ZJLog.i(TAG, "pauseAudioRecordInCall");

        recording = false;
        if (talkVolumeCallback != null) {
            talkVolumeCallback.onProgressChange(-2);
            talkVolumeCallback = null;
        }
        stopRecord();
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pushStreamId != 0) {
            ZJViewerSdk.getInstance().getStreamInstance().stopPushAudioStream(pushStreamId);
            NativeInternal.getInstance().removeStreamCallback(pushStreamId);
            pushStreamId = 0;
        }

        if (soundTouch != null) {
            soundTouch.clear();
        }
    }

    /**
     * Unlike releaseAudio, this runs on the caller thread.
     */
    private void releaseAudioInCall() {
        try {
            ZJLog.i(TAG, "releaseAudioInCall enter threadName = " + Thread.currentThread().getId());
            stop();

            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }

            if (noiseSuppressor != null) {
                noiseSuppressor.release();
                noiseSuppressor = null;
            }

            if (pushStreamId != 0) {
                ZJViewerSdk.getInstance().getStreamInstance().stopPushAudioStream(pushStreamId);
                NativeInternal.getInstance().removeStreamCallback(pushStreamId);
                pushStreamId = 0;
            }
            ZJLog.i(TAG, "releaseAudioInCall return threadName = " + Thread.currentThread().getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * playing is only set when a track exists, so without an AudioTrack the state stays paused.
     */
    private void resumeAudioPlayInCall() {
        ZJLog.i(TAG, "resumeAudioPlayInCall");

        if (!playing) {
            pendingSamples = 0;
            if (audioTrack != null) {
                audioTrack.play();
                playing = true;
                startPlay();
            }
        }
    }

    /**
     * Recreates the record if a release dropped it, and sets recording true even when it still
     * could not be built. Unlike resumeAudioRecord it registers no stream state callback for the
     * new push id.
     */
    private void resumeAudioRecordInCall() {
        ZJLog.i(TAG, "resumeAudioRecordInCall");

        if (audioRecord == null) {
            createAudioRecord();
        }

        if (audioRecord != null) {
            audioRecord.startRecording();
        }

        if (talkVolumeCallback == null) {
            talkVolumeCallback = talkVolumeCallbacks.get(deviceId);
        }
        recording = true;
        startRecord();
        ZJViewerSdk jvs = ZJViewerSdk.getInstance();
        pushStreamId = jvs.getStreamInstance().startPushAudioStream(deviceId);
    }

    /**
     * Under the VOICE lock, so it cannot interleave with activateVoice. Clearing running and the
     * flags first makes both loops exit; then resources and native state are freed, the singleton
     * is dropped and queued tasks are removed from the pool.
     */
    public void destroyAudio() {
        synchronized (VOICE) {
            AudioDevice.running = false;
            ZJLog.i(TAG, "destroyAudio talkVolumeCallbackMap = " + talkVolumeCallbacks.size());
            playing = false;
            recording = false;

            streamIds.clear();

            releaseAudioInCall();

            destroy();
            talkVolumeCallbacks.clear();
            AudioDevice.instance = null;

            ThreadPoolManager.Companion globals = ThreadPoolManager.Companion;
            globals.getInstance().getThreadPool().remove(recvTask);
            globals.getInstance().getThreadPool().remove(sendTask);
        }
    }

    public int getPushStreamId() {
        return pushStreamId;
    }

    /**
     * Posted, so playing is still true until the main thread runs this; the body matches
     * pauseAudioPlayInCall.
     */
    void pauseAudioPlay() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ZJLog.i(TAG, "pauseAudioPlay threadName = " + Thread.currentThread().getId());
                if (playing && audioTrack != null) {
                    playing = false;
                    stopPlay();
                    audioTrack.pause();
                    audioTrack.flush();
                }
            }
        });
    }

    /**
     * Posted version of pauseAudioRecordInCall with the same steps.
     */
    void pauseAudioRecord() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ZJLog.i(TAG, "pauseAudioRecord threadName = " + Thread.currentThread().getId());

                recording = false;
                if (talkVolumeCallback != null) {
                    talkVolumeCallback.onProgressChange(-2);
                    talkVolumeCallback = null;
                }
                stopRecord();
                if (audioRecord != null) {
                    try {
                        audioRecord.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (pushStreamId != 0) {
                    ZJViewerSdk.getInstance().getStreamInstance().stopPushAudioStream(pushStreamId);
                    NativeInternal.getInstance().removeStreamCallback(pushStreamId);
                    pushStreamId = 0;
                }
                if (soundTouch != null) {
                    soundTouch.clear();
                }
            }
        });
    }

    public void releaseAudio() {
        // Cleared on the caller thread before posting, so both loops stop at their next check even
        // though the rest of the release runs later on the main thread.
        AudioDevice.running = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ZJLog.i(TAG, "releaseAudio enter threadName = " + Thread.currentThread().getId());
                    stop();

                    if (audioTrack != null) {
                        audioTrack.release();
                        audioTrack = null;
                    }
                    if (audioRecord != null) {
                        audioRecord.release();
                        audioRecord = null;
                    }
                    if (noiseSuppressor != null) {
                        noiseSuppressor.release();
                        noiseSuppressor = null;
                    }

                    if (pushStreamId != 0) {
                        ZJViewerSdk.getInstance().getStreamInstance().stopPushAudioStream(pushStreamId);
                        NativeInternal.getInstance().removeStreamCallback(pushStreamId);
                        pushStreamId = 0;
                    }
                    // Nothing is bound any more, so activating the same stream again sets it up anew.
                    mediaStreamId = 0;
                    ZJLog.i(TAG, "releaseAudio return threadName = " + Thread.currentThread().getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posted version of resumeAudioPlayInCall.
     */
    void resumeAudioPlay() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ZJLog.i(TAG, "resumeAudioPlay audioPlay:" + audioTrack + ",isPlayAudio:" + playing);

                if (!playing) {
                    pendingSamples = 0;
                    if (audioTrack != null) {
                        audioTrack.play();
                        playing = true;
                        startPlay();
                    }
                }
            }
        });
    }

    void removeStreamId(int streamId) {
        try {
            if (streamIds != null && streamIds.contains(streamId)) {
                // The cast selects List.remove(Object); passing the int directly would call
                // remove(int) and treat the id as an index.
                streamIds.remove((Integer) streamId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Context is stored before the same-stream check, so it updates even when nothing else
     * changes. For a new stream the old one's resources are released, the new one is bound and set
     * up, and the current playing and recording flags are applied again. Example: switching from
     * stream 5 to 7 while playing releases 5's track and resumes play on a fresh track for 7.
     */
    void activateVoice(Context context, String deviceId, int streamId) {
        synchronized (VOICE) {
            this.context = context;
            ZJLog.i(TAG, "activateVoice liveStreamId:" + mediaStreamId + ",streamId:" + streamId + ",deviceId:" + deviceId);

            if (mediaStreamId == streamId) {
                return;
            }

            if (mediaStreamId != 0) {
                releaseAudioInCall();
            }

            this.deviceId = deviceId;
            this.mediaStreamId = streamId;

            initAudio();

            if (playing) {
                resumeAudioPlayInCall();
            } else {
                pauseAudioPlayInCall();
            }
            if (recording) {
                resumeAudioRecordInCall();
            } else {
                pauseAudioRecordInCall();
            }
        }
    }

    /**
     * Needs a non-null context, which activateVoice stores before initAudio runs; it also switches
     * the speakerphone on. The AudioTrack error constants share their values with AudioRecord's,
     * so the same rounding as createAudioTrack applies.
     */
    private void createAudioRecord() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setSpeakerphoneOn(true);
        int minBufSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        ZJLog.i(TAG, "createAudioRecord getMinBufferSize: " + minBufSize);

        if (minBufSize == AudioTrack.ERROR_BAD_VALUE || minBufSize == AudioTrack.ERROR) {
            // let's just estimate a buffer size
            minBufSize = 4096;
        } else if (minBufSize % 4096 != 0) {
            minBufSize = ((minBufSize / 4096) + 1) * 4096;
        }

        ZJLog.i(TAG, "createAudioRecord use minBufSize: " + minBufSize);

        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minBufSize);
            int id = audioRecord.getAudioSessionId();
            // Noise suppression is attached to the record's audio session only where the platform
            // offers it; a null result leaves the record without it.
            if (NoiseSuppressor.isAvailable()) {
                noiseSuppressor = NoiseSuppressor.create(id);
                if (noiseSuppressor != null) {
                    noiseSuppressor.setEnabled(true);
                }
            }
        } catch (Exception e) {
            ZJLog.e(TAG, "init audio record fail:" + e.getMessage());
            return;
        }

        // A record that failed to initialize is released and set to null, which the resume paths
        // treat as absent.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            ZJLog.e(TAG, "init audio record state = AudioRecord.STATE_INITIALIZED");
        }
    }


    /**
     * Ignores an id already in the list, so each stream is drained once per loop pass.
     */
    void addStreamId(int streamId) {
        try {
            if (!streamIds.contains(streamId)) {
                streamIds.add(streamId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null bean is ignored; the new sample rate only reaches the AudioTrack at the next
     * initAudio.
     */
    void applyAudioParam(AudioParamBean audioParamBean) {
        if (audioParamBean == null) {
            return;
        }
        encType = audioParamBean.getEncType();
        playSampleRate = audioParamBean.getSampleRate();

    }

    /**
     * A later registration for the same device id replaces the earlier one; it takes effect at the
     * next record resume, since talkVolumeCallback is only looked up while it is null.
     */
    void registerTalkVolumeCallback(String deviceId, TalkVolumeCallback callback) {
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            return;
        }

        if (!TextUtils.isEmpty(deviceId)) {
            talkVolumeCallbacks.put(deviceId, callback);
        }
    }

    /**
     * Same steps as resumeAudioRecordInCall, plus a StreamStateHandler.Callback wrapping the given
     * callback, registered for the new push id. Both calls happen while holding the lock on
     * VideoSurfaceRenderer.class, so other code holding that lock is excluded meanwhile. The pause
     * paths later remove this registration by push id.
     */
    void resumeAudioRecord(IMediaStreamStateCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ZJLog.i(TAG, "resumeAudioRecord threadName = " + Thread.currentThread().getId() + "  deviceId = " + deviceId);

                if (audioRecord == null) {
                    createAudioRecord();
                }

                if (audioRecord != null) {
                    audioRecord.startRecording();
                }

                if (talkVolumeCallback == null) {
                    talkVolumeCallback = talkVolumeCallbacks.get(deviceId);
                }
                recording = true;
                startRecord();
                ZJViewerSdk jvs = ZJViewerSdk.getInstance();
                synchronized (VideoSurfaceRenderer.class) {
                    pushStreamId = jvs.getStreamInstance().startPushAudioStream(deviceId);
                    StreamStateHandler.Callback nativeStreamCallback = new StreamStateHandler.Callback(pushStreamId,
                            StreamStateHandler.Callback.DEFAULT_TYPE, callback);
                    NativeInternal.getInstance().addStreamCallback(pushStreamId, nativeStreamCallback);
                }
            }
        });
    }

}
