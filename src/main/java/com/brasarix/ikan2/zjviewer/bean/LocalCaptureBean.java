/*
 * File name, size text and path of one locally saved capture.
 */
package com.brasarix.ikan2.zjviewer.bean;

public class LocalCaptureBean {
    public String fileName;
    public String size;
    public String path;
}
