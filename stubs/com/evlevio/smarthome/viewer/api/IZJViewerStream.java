/* Stand-in for the camera SDK's IZJViewerStream (vendor SDK, not served): the stream API of the
 * vendor's media library, as the first commit's render and audio code calls it. The stand-in
 * media library (business.impl.NativeMedia) implements it. */
package com.evlevio.smarthome.viewer.api;

import com.evlevio.smarthome.viewer.bean.config.AudioParamBean;
import com.evlevio.smarthome.viewer.bean.config.LocalFileParam;
import com.evlevio.smarthome.viewer.bean.config.StreamDescBean;
import com.evlevio.smarthome.viewer.constant.VideoEncTypeEnum;

/**
 * Opens and closes camera streams (live, SD-card record, cloud, local file, talk), hands out their
 * video and audio frames, and records a stream to a local file. Stream ids are positive; -1 means
 * the open failed.
 */
public interface IZJViewerStream {
    int openLiveStreamEx(String deviceId, int streamType, int camTag, int streamIndex);

    int openRecordStream(String deviceId, int camTag, String startTime);

    int openCloudStream(String deviceId, int camTag, String startTime);

    int openLocalFileStream(String path);

    void closeStream(int streamId);

    void pauseStream(int streamId);

    void resumeStream(int streamId);

    void seekStream(int streamId, String time);

    boolean seekLocalFileStream(int streamId, int sec);

    void setStreamPlayScale(int streamId, int gap, int skipFrameNum);

    void startRecordMP4(int streamId, String path);

    void stopRecordMP4(int streamId);

    LocalFileParam getLocalFileParam(String path);

    void setVideoEncType(VideoEncTypeEnum encType);

    StreamDescBean getStreamDesc(int streamId);

    StreamDescBean getStreamDesc(int streamId, int index);

    /** Decoded I420 frame: info = {timestamp, frame bytes, queued frames, frame type}. */
    int getVideoDecodedFrame(int camId, int streamId, byte[] y, byte[] u, byte[] v, int[] size, int[] info);

    int getVideoDecodedFrameEx(int camId, int streamId, byte[] y, byte[] u, byte[] v, int[] size, int speed, int[] info);

    /** Compressed frame: info = {timestamp, length, queued frames, frame type (1 = key)}. */
    int getVideoFrame(int camId, int streamId, byte[] frame, int[] info);

    int getAudioFrame(int streamId, byte[] buffer, int[] params);

    int getAudioDecodedFrame(int streamId, short[] pcm);

    int startPushAudioStream(String deviceId);

    void stopPushAudioStream(int streamId);

    void writePushAudioFrame(short[] pcm, int length);

    void setPushAudioParam(AudioParamBean param);
}
