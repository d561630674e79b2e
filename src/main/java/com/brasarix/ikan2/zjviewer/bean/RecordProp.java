/*
 * Mutable holder of record settings: two boolean flags, a stream id and a duration, each with a
 * getter and setter. The field names stay capitalized, and the boolean getters use the get prefix,
 * not is.
 */
package com.brasarix.ikan2.zjviewer.bean;

public class RecordProp {

    private boolean RecordLoop;
    private boolean RecordFull;
    private int StreamID;
    private int Duration;

    public boolean getRecordLoop() {
        return RecordLoop;
    }

    public void setRecordLoop(boolean RecordLoop) {
        this.RecordLoop = RecordLoop;
    }

    public boolean getRecordFull() {
        return RecordFull;
    }

    public void setRecordFull(boolean RecordFull) {
        this.RecordFull = RecordFull;
    }

    public int getStreamID() {
        return StreamID;
    }

    public void setStreamID(int StreamID) {
        this.StreamID = StreamID;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int Duration) {
        this.Duration = Duration;
    }

}
