/* Stand-in for the native SoundTouch binding (com.amoment.audio.JNISoundTouch), which no registry serves: plain
 * Java that changes speed by resampling (rate and tempo together); pitch and the tuning settings are kept
 * but not applied. */
package com.amoment.audio;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes 16-bit PCM in, hands resampled PCM out. Rate and tempo are percent changes (0 = unchanged,
 * 50 = 1.5 times as fast); the output holds input.length / speed samples, give or take one.
 */
public class JNISoundTouch {

    private int sampleRate = 8000;
    private int channels = 1;
    private float tempoChange;
    private float rateChange;
    private int pitchSemiTones;
    private final Map<Integer, Integer> settings = new HashMap<>();

    /** Input frames not yet consumed (interleaved), and the read position into them. */
    private short[] pending = new short[0];
    private double position;
    private short[] output = new short[0];

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setChannels(int channels) {
        this.channels = Math.max(1, channels);
    }

    public void setTempoChange(float tempoChange) {
        this.tempoChange = tempoChange;
    }

    public void setPitchSemiTones(int pitchSemiTones) {
        this.pitchSemiTones = pitchSemiTones;
    }

    public void setRateChange(float rateChange) {
        this.rateChange = rateChange;
    }

    /** Stores a SoundTouch tuning setting (sequence, seek window, overlap); resampling ignores them. */
    public void setSetting(int settingId, int value) {
        settings.put(settingId, value);
    }

    /** Adds {@code numSamples} samples per channel from {@code samples} to the input. */
    public synchronized void putSamples(short[] samples, int numSamples) {
        int count = Math.min(numSamples, samples.length / channels) * channels;
        short[] joined = new short[pending.length + count];
        System.arraycopy(pending, 0, joined, 0, pending.length);
        System.arraycopy(samples, 0, joined, pending.length, count);
        pending = joined;
        resample();
    }

    /** Returns every processed sample so far and empties the output. */
    public synchronized short[] receiveSamples() {
        short[] out = output;
        output = new short[0];
        return out;
    }

    /** Drops all pending input and output. */
    public synchronized void clear() {
        pending = new short[0];
        output = new short[0];
        position = 0;
    }

    /** Linear interpolation at steps of the speed factor, keeping the unread tail for the next call. */
    private void resample() {
        double speed = Math.max(0.1, (1 + rateChange / 100.0) * (1 + tempoChange / 100.0));
        int frames = pending.length / channels;
        int outFrames = 0;
        short[] out = new short[(int) ((frames - position) / speed + 2) * channels];
        while (position + 1 < frames) {
            int i = (int) position;
            double f = position - i;
            for (int ch = 0; ch < channels; ch++) {
                double a = pending[i * channels + ch];
                double b = pending[(i + 1) * channels + ch];
                out[outFrames * channels + ch] = (short) Math.round(a + (b - a) * f);
            }
            outFrames++;
            position += speed;
        }
        int consumed = Math.min((int) position, frames);
        position -= consumed;
        short[] rest = new short[(frames - consumed) * channels];
        System.arraycopy(pending, consumed * channels, rest, 0, rest.length);
        pending = rest;
        short[] joined = new short[output.length + outFrames * channels];
        System.arraycopy(output, 0, joined, 0, output.length);
        System.arraycopy(out, 0, joined, output.length, outFrames * channels);
        output = joined;
    }
}
