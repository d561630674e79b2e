/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: Glide model of an alarm event's cloud picture, fetched from the stand-in cloud (cloud.ZJCloud). */
package com.evlevio.smarthome.viewer.glide.cloudImage;

import com.evlevio.smarthome.viewer.cloud.ZJCloud;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/** Names one event picture in the cloud: the camera, the picture id and the event's time. */
public class HMCloudImageModel {
    private final String deviceId;
    private final String picFileId;
    private final String createTime;

    public HMCloudImageModel(String deviceId, String picFileId, String createTime) {
        this.deviceId = deviceId;
        this.picFileId = picFileId;
        this.createTime = createTime;
    }

    /** The picture's JPEG bytes; fails when the camera is not the user's or has no such picture. */
    public InputStream open() throws IOException {
        byte[] jpeg = ZJCloud.get().eventPicture(deviceId, picFileId);
        if (jpeg == null) {
            throw new IOException("no picture " + picFileId + " of " + deviceId);
        }
        return new ByteArrayInputStream(jpeg);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HMCloudImageModel)) {
            return false;
        }
        HMCloudImageModel other = (HMCloudImageModel) o;
        return Objects.equals(deviceId, other.deviceId) && Objects.equals(picFileId, other.picFileId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceId, picFileId);
    }

    /** Also the cache key: one picture per camera and picture id. */
    @Override
    public String toString() {
        return "cloudImage/" + deviceId + "/" + picFileId + "@" + createTime;
    }
}
