/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: data bean. */
package com.evlevio.smarthome.viewer.bean.config;

/** A notice from the vendor cloud to every user. */
public class SystemNoticeBean {
    private String title;
    private String content;
}
