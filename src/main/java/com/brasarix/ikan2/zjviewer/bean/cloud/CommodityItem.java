/*
 * Serializable data holder for one purchasable item as the cloud service describes it, filled by
 * Gson field by field and read back through plain getters and setters. Keys missing from the JSON
 * leave int fields at 0 and String, List and Tag fields null, so a 0 here cannot be told apart
 * from an absent value. Setters store the given references as they are, so a caller that later
 * changes the pay list also changes this item.
 */
package com.brasarix.ikan2.zjviewer.bean.cloud;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CommodityItem implements Serializable {

    private String currency_symbol;
    /**
     * "default" is a reserved word in Java and cannot name a field, so Gson maps the JSON key
     * "default" to defaultValue in both directions.
     */
    @SerializedName(value = "default")
    private int defaultValue;
    /**
     * A fixed value stops Java serialization from computing one from the class shape, so a stored
     * item can still be read after compatible field changes.
     */
    private static final long serialVersionUID = 1L;
    private int deviceBuyCount;
    private int freepkg;
    private String google_key;
    private String ios_key;
    private String name;
    private int number;
    private int packageid;
    /**
     * Held as raw strings, not as Pay objects, so each entry is kept exactly as the server sent
     * it.
     */
    private List<String> pay;
    private String poid;
    /**
     * price and show_price stay strings; no numeric parsing or currency formatting happens here,
     * so callers get the server's text unchanged.
     */
    private String price;
    private String show_price;
    private int subscription;
    /**
     * Java serialization of this item throws NotSerializableException if tag holds an object whose
     * class is not Serializable.
     */
    private Tag tag;
    private String templateSnapshot;
    private String type;
    private String unit;
    private String updatetime;
    private int userBuyCount;

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public int getDefaultValue() {
        return this.defaultValue;
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getCurrency_symbol() {
        return this.currency_symbol;
    }

    public void setDeviceBuyCount(int deviceBuyCount) {
        this.deviceBuyCount = deviceBuyCount;
    }

    public int getDeviceBuyCount() {
        return this.deviceBuyCount;
    }

    public void setFreepkg(int freepkg) {
        this.freepkg = freepkg;
    }

    public int getFreepkg() {
        return this.freepkg;
    }

    public void setGoogle_key(String google_key) {
        this.google_key = google_key;
    }

    public String getGoogle_key() {
        return this.google_key;
    }

    public void setIos_key(String ios_key) {
        this.ios_key = ios_key;
    }

    public String getIos_key() {
        return this.ios_key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return this.number;
    }

    public void setPackageid(int packageid) {
        this.packageid = packageid;
    }

    public int getPackageid() {
        return this.packageid;
    }

    public void setPay(List<String> pay) {
        this.pay = pay;
    }

    public List<String> getPay() {
        return this.pay;
    }

    public void setPoid(String poid) {
        this.poid = poid;
    }

    public String getPoid() {
        return this.poid;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return this.price;
    }

    public void setShow_price(String show_price) {
        this.show_price = show_price;
    }

    public String getShow_price() {
        return this.show_price;
    }

    public void setSubscription(int subscription) {
        this.subscription = subscription;
    }

    public int getSubscription() {
        return this.subscription;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    public Tag getTag() {
        return this.tag;
    }

    public void setTemplateSnapshot(String templateSnapshot) {
        this.templateSnapshot = templateSnapshot;
    }

    public String getTemplateSnapshot() {
        return this.templateSnapshot;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return this.unit;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getUpdatetime() {
        return this.updatetime;
    }

    public void setUserBuyCount(int userBuyCount) {
        this.userBuyCount = userBuyCount;
    }

    public int getUserBuyCount() {
        return this.userBuyCount;
    }
}
