package com.brasarix.ikan2.zjviewer.bean.cloud;

import java.io.Serializable;

/**
 * The labels of a plan: type1 a badge (hidden when empty), type2 a struck-through original
 * price, type3 a line under the price.
 */
public class Tag implements Serializable {
    private static final long serialVersionUID = 1L;
    private String type1;
    private String type2;
    private String type3;

    public void setType1(String type1) {
        this.type1 = type1;
    }

    public String getType1() {
        return this.type1;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }

    public String getType2() {
        return this.type2;
    }

    public void setType3(String type3) {
        this.type3 = type3;
    }

    public String getType3() {
        return this.type3;
    }
}
