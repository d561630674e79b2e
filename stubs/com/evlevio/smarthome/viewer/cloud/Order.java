/* Stand-in for the camera vendor's cloud (behind com.evlevio.smarthome.viewer), which cannot be had: a cloud-storage order. */
package com.evlevio.smarthome.viewer.cloud;

/**
 * A cloud-storage order as the stand-in web server keeps it (created by order/suborder, or read
 * from the data file, where {@code day} dates it relative to today). Only a paid order extends the
 * camera's cloud service, by {@code number} months from its time or from the service's end.
 */
public class Order {
    public String orderno;
    public String uid;
    public String did;
    public String poid;
    public String name;
    public String platform;
    /** The price in cents ("990" for 9.90). */
    public String ofmoney;
    public String currency_symbol;
    public int number;
    public boolean paid;
    /** "yyyy-MM-dd HH:mm:ss". */
    public String createtime;
    /** Data file only: the order's day relative to today. */
    public int day;
}
