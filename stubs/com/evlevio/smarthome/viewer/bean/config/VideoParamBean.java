/* Stand-in for the camera SDK's VideoParamBean (vendor SDK, not served): the video format of one
 * camera stream, as seeded in the camera's stream list. */
package com.evlevio.smarthome.viewer.bean.config;

import com.evlevio.smarthome.viewer.constant.VideoEncTypeEnum;

/** Encoding, size and pace of one video stream. */
public class VideoParamBean {
    private VideoEncTypeEnum encodeType = VideoEncTypeEnum.UNKNOWN;
    private int videoWidth;
    private int videoHeight;
    private int frameRate;
    private int frameInterval;

    public VideoParamBean(VideoEncTypeEnum encodeType, int videoWidth, int videoHeight, int frameRate, int frameInterval) {
        this.encodeType = encodeType;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.frameRate = frameRate;
        this.frameInterval = frameInterval;
    }

    public VideoEncTypeEnum getEncodeType() {
        return encodeType;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getFrameInterval() {
        return frameInterval;
    }
}
