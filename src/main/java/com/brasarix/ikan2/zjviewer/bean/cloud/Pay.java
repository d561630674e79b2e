/*
 * Plain holder for two ints, pay_type and rate, both 0 until set; unlike its neighbours it is not
 * Serializable.
 */
package com.brasarix.ikan2.zjviewer.bean.cloud;

public class Pay {
    private int pay_type;
    private int rate;

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public int getPay_type() {
        return this.pay_type;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getRate() {
        return this.rate;
    }
}
