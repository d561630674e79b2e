/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: data bean. */
package com.evlevio.smarthome.viewer.bean.prop;

/** Properties of the RECORD inner IoT (loop, full-time, stream, clip length). */
public class RecordProp {
    private Boolean RecordLoop;
    private Boolean RecordFull;
    private String StreamID;
    private Integer Duration;

    public RecordProp() {
    }

    public void setStreamID(String streamID) {
        this.StreamID = streamID;
    }
}
