/* Stand-in for the camera vendor's native audio engine (the JNI methods of AudioDevice; a native library on a
 * phone, not to be had). Under Robolectric it is a shadow of AudioDevice, named in robolectric.properties
 * (shadows=): it keeps the engine's state and does its plain work through AudioDevice's own Java side, with no
 * echo cancelling. */
package com.evlevio.smarthome.viewer.business.impl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The audio engine behind AudioDevice: getAecData2 hands back one frame of what the microphone
 * recorded, read through AudioDevice's record path (recordAudio into its recBuffer), unchanged, at the
 * microphone's pace; putPlayData2 hands decoded stream audio to its play path (playBuffer, then
 * playAudio into its AudioTrack). Samples are 16-bit little-endian PCM, as AudioRecord and AudioTrack
 * use them.
 */
@Implements(AudioDevice.class)
public class ShadowAudioDevice {

    @RealObject
    private AudioDevice device;
    private boolean initialised;
    private boolean started;
    private boolean recording;
    private boolean playing;

    @Implementation
    protected int init() {
        initialised = true;
        return 0;
    }

    /** Opens the engine; the flags say which paths run from the start. */
    @Implementation
    protected int start(boolean playAudio, boolean recAudio) {
        if (!initialised) {
            return -1;
        }
        started = true;
        playing = playAudio;
        recording = recAudio;
        return 0;
    }

    @Implementation
    protected int stop() {
        started = false;
        return 0;
    }

    @Implementation
    protected int startRecord() {
        recording = true;
        return 0;
    }

    @Implementation
    protected int stopRecord() {
        recording = false;
        return 0;
    }

    @Implementation
    protected int startPlay() {
        playing = true;
        return 0;
    }

    @Implementation
    protected int stopPlay() {
        playing = false;
        return 0;
    }

    @Implementation
    protected int destroy() {
        initialised = false;
        started = false;
        return 0;
    }

    /**
     * Waits the frame's length of time, as the microphone takes it to record, then fills frame with
     * what recordAudio read, one recBuffer at a time. Returns the samples filled: fewer than frameLen
     * when the engine is not recording or the microphone gave a short read.
     */
    @Implementation
    protected int getAecData2(short[] frame, int frameLen) {
        int sampleRate = ReflectionHelpers.getField(device, "sampleRate");
        try {
            Thread.sleep(frameLen * 1000L / sampleRate);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        }
        if (!started || !recording) {
            return 0;
        }
        ByteBuffer recBuffer = ReflectionHelpers.getField(device, "recBuffer");
        ByteBuffer pcm = recBuffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int filled = 0;
        while (filled < frameLen) {
            int bytes = Math.min(recBuffer.capacity(), (frameLen - filled) * 2);
            int result = ReflectionHelpers.callInstanceMethod(device, "recordAudio", ClassParameter.from(int.class, bytes));
            if (result < 0) {
                break;
            }
            for (int i = 0; i < bytes / 2; i++) {
                frame[filled++] = pcm.getShort(2 * i);
            }
        }
        return filled;
    }

    /** Hands frameLen samples to playAudio, as many at a time as playBuffer holds; returns the samples handed. */
    @Implementation
    protected int putPlayData2(short[] frame, int frameLen) {
        if (!started || !playing) {
            return 0;
        }
        ByteBuffer playBuffer = ReflectionHelpers.getField(device, "playBuffer");
        ByteBuffer pcm = playBuffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int handed = 0;
        while (handed < frameLen) {
            int samples = Math.min(playBuffer.capacity() / 2, frameLen - handed);
            for (int i = 0; i < samples; i++) {
                pcm.putShort(2 * i, frame[handed + i]);
            }
            ReflectionHelpers.callInstanceMethod(device, "playAudio", ClassParameter.from(int.class, samples * 2));
            handed += samples;
        }
        return handed;
    }
}
