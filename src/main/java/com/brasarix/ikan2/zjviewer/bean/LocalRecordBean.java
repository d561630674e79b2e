/*
 * The same three String fields as LocalCaptureBean, for one local recording.
 */
package com.brasarix.ikan2.zjviewer.bean;

public class LocalRecordBean {
    public String fileName;
    public String size;
    public String path;
}
