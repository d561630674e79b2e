/* Stand-in for the camera SDK's StreamDescBean (vendor SDK, not served): the description of an
 * open stream that the media library fills in. */
package com.evlevio.smarthome.viewer.bean.config;

/** Video, audio and fisheye-circle parameters of one open stream. */
public class StreamDescBean {
    private VideoParamBean videoParam;
    private AudioParamBean audioParam;
    private VideoCircleBean videoCircle;

    public VideoParamBean getVideoParam() {
        return videoParam;
    }

    public void setVideoParam(VideoParamBean videoParam) {
        this.videoParam = videoParam;
    }

    public AudioParamBean getAudioParam() {
        return audioParam;
    }

    public void setAudioParam(AudioParamBean audioParam) {
        this.audioParam = audioParam;
    }

    public VideoCircleBean getVideoCircle() {
        return videoCircle;
    }
}
