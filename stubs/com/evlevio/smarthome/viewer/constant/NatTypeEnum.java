/* Stand-in for the camera vendor's SDK (com.evlevio.smarthome.viewer), which no registry serves: constant. */
package com.evlevio.smarthome.viewer.constant;

/** NAT type seen on a P2P connection. */
public enum NatTypeEnum {
    UNKNOWN
}
