/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: Glide model of a picture of the camera's TF-card recording, taken from the stand-in camera (cloud.ZJCloud). */
package com.evlevio.smarthome.viewer.glide.recordImage;

import com.evlevio.smarthome.viewer.cloud.ZJCloud;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/** Names the picture of a camera's local (TF-card) recording at one time ("yyyy-MM-dd HH:mm:ss"). */
public class HMRecordImageModel {
    private final String deviceId;
    private final String time;

    public HMRecordImageModel(String deviceId, String time) {
        this.deviceId = deviceId;
        this.time = time;
    }

    /** The picture's JPEG bytes; fails when the camera is not the user's or recorded nothing then. */
    public InputStream open() throws IOException {
        byte[] jpeg = ZJCloud.get().recordPicture(deviceId, time);
        if (jpeg == null) {
            throw new IOException("no recording of " + deviceId + " at " + time);
        }
        return new ByteArrayInputStream(jpeg);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HMRecordImageModel)) {
            return false;
        }
        HMRecordImageModel other = (HMRecordImageModel) o;
        return Objects.equals(deviceId, other.deviceId) && Objects.equals(time, other.time);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceId, time);
    }

    /** Also the cache key. */
    @Override
    public String toString() {
        return "recordImage/" + deviceId + "@" + time;
    }
}
