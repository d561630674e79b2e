/*
 * One light source mode with its description and a checked flag.
 */
package com.brasarix.ikan2.zjviewer.bean;

public class DeviceLightSourceSettingBean {
    public String mode;
    public String desc;
    public boolean isChecked;
}
