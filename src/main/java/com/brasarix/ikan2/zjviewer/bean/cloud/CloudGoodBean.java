package com.brasarix.ikan2.zjviewer.bean.cloud;

/**
 * The reply of the store's cloud-goods request: code "1000" on success, with the catalogue in
 * data.
 */
public class CloudGoodBean {
    private String code;
    private Data data;

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Data getData() {
        return this.data;
    }
}
