/* Stand-in for the camera SDK's LocalFileParam (vendor SDK, not served): what the media library
 * reads from the head of a locally recorded file. */
package com.evlevio.smarthome.viewer.bean.config;

import com.evlevio.smarthome.viewer.constant.VideoEncTypeEnum;

/** Encoding, frame count and length of a local recording. */
public class LocalFileParam {
    private final VideoEncTypeEnum encType;
    private final int frameCount;
    private final int durationSec;

    public LocalFileParam(VideoEncTypeEnum encType, int frameCount, int durationSec) {
        this.encType = encType;
        this.frameCount = frameCount;
        this.durationSec = durationSec;
    }

    public VideoEncTypeEnum getEncType() {
        return encType;
    }

    @Override
    public String toString() {
        return "LocalFileParam{encType=" + encType + ", frames=" + frameCount + ", duration=" + durationSec + "s}";
    }
}
