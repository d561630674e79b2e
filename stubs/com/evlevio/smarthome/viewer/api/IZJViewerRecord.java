/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: public API. */
package com.evlevio.smarthome.viewer.api;

import com.evlevio.smarthome.viewer.callback.IDownloadProgressCallback;

/** Recordings of one camera, on its TF card and in the cloud. */
public interface IZJViewerRecord {
    /**
     * Downloads the cloud recording between two times ("yyyy-MM-dd HH:mm:ss") into dir; the file
     * is then announced to the IRecordMP4Listeners.
     */
    ITask downloadCloudRecord(String startTime, String endTime, String dir, IDownloadProgressCallback callback);

    /** The same for the recording on the camera's TF card. */
    ITask downloadLocalRecord(String startTime, String endTime, String dir, IDownloadProgressCallback callback);
}
