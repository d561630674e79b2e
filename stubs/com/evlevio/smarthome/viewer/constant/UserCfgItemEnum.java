/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: constant. */
package com.evlevio.smarthome.viewer.constant;

/** Which part of an account changed. */
public enum UserCfgItemEnum {
    ACCOUNT, VCARD
}
