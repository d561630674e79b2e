/* Stand-in for the camera SDK's AudioParamBean (vendor SDK, not served): the audio format of a
 * stream or of the talk (push) stream. */
package com.evlevio.smarthome.viewer.bean.config;

import com.evlevio.smarthome.viewer.constant.AudioEncTypeEnum;

/** Audio encoding (from the decoding ability), sample rate, channels and sample bits. */
public class AudioParamBean {
    private final int decAbility;
    private final int sampleRate;
    private final int channels;
    private final int bits;

    public AudioParamBean(int decAbility, int sampleRate, int channels, int bits) {
        this.decAbility = decAbility;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bits = bits;
    }

    public AudioEncTypeEnum getEncType() {
        return AudioEncTypeEnum.valueOfInt(decAbility);
    }

    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public String toString() {
        return "AudioParamBean{enc=" + getEncType() + ", sampleRate=" + sampleRate + ", channels=" + channels + ", bits=" + bits + "}";
    }
}
