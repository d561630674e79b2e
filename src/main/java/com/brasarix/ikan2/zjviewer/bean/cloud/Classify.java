package com.brasarix.ikan2.zjviewer.bean.cloud;

import java.io.Serializable;
import java.util.List;

/**
 * One kind of cloud storage (all-day or event recording) in the catalogue reply, with its plans
 * for recordings kept 3, 7 and 30 days.
 */
public class Classify implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<CommodityItem> commodityItem3;
    private List<CommodityItem> commodityItem7;
    private List<CommodityItem> commodityItem30;

    public void setCommodityItem3(List<CommodityItem> commodityItem3) {
        this.commodityItem3 = commodityItem3;
    }

    public List<CommodityItem> getCommodityItem3() {
        return this.commodityItem3;
    }

    public void setCommodityItem7(List<CommodityItem> commodityItem7) {
        this.commodityItem7 = commodityItem7;
    }

    public List<CommodityItem> getCommodityItem7() {
        return this.commodityItem7;
    }

    public void setCommodityItem30(List<CommodityItem> commodityItem30) {
        this.commodityItem30 = commodityItem30;
    }

    public List<CommodityItem> getCommodityItem30() {
        return this.commodityItem30;
    }
}
