/*
 * Holds one pay entry: poid, the ios_key and google_key values, an int price, currency symbol,
 * platform, show_url and did. fromJson is the way to build it from a JSONObject. It fills all
 * eight fields through the setters or returns null. toString prints every field.
 */
package com.brasarix.ikan2.zjviewer.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class HYTPayBean {
    private String poid;
    private String ios_key;
    private String google_key;
    private int price;
    private String currency_symbol;
    private String platform;
    private String show_url;
    private String did;

    public void setPoid(String poid) {
        this.poid = poid;
    }

    public String getPoid() {
        return poid;
    }

    public void setIos_key(String ios_key) {
        this.ios_key = ios_key;
    }

    public String getIos_key() {
        return ios_key;
    }

    public void setGoogle_key(String google_key) {
        this.google_key = google_key;
    }

    public String getGoogle_key() {
        return google_key;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }

    public void setShow_url(String show_url) {
        this.show_url = show_url;
    }

    public String getShow_url() {
        return show_url;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDid() {
        return did;
    }

    @Override
    public String toString() {
        return "HYTPayBean{" +
                "poid='" + poid + '\'' +
                ", ios_key='" + ios_key + '\'' +
                ", google_key='" + google_key + '\'' +
                ", price=" + price +
                ", currency_symbol='" + currency_symbol + '\'' +
                ", platform='" + platform + '\'' +
                ", show_url='" + show_url + '\'' +
                ", did='" + did + '\'' +
                '}';
    }

    /**
     * All eight keys are required. getString and getInt throw JSONException when a key is missing
     * or its value can't be read as the asked type. Any such failure returns null instead of a
     * partly filled bean, so callers must check for null.
     */
    public static HYTPayBean fromJson(JSONObject json) {
        HYTPayBean bean = new HYTPayBean();
        try {
            bean.setPoid(json.getString("poid"));
            bean.setIos_key(json.getString("ios_key"));
            bean.setGoogle_key(json.getString("google_key"));
            // Read as an int, so price is stored as a whole number.
            bean.setPrice(json.getInt("price"));
            bean.setCurrency_symbol(json.getString("currency_symbol"));
            bean.setPlatform(json.getString("platform"));
            bean.setShow_url(json.getString("show_url"));
            bean.setDid(json.getString("did"));
        } catch (JSONException e) {
            // Stops at the first bad key. Fields set before it are dropped along with the bean.
            return null;
        }
        return bean;
    }

}
