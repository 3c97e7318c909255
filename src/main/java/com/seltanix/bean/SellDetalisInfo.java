/*
 * Pairs one AfterSellGoods record with a list of photo path strings as a serializable bean. Both
 * stay null until set, and the setter stores the list reference rather than a copy.
 */
package com.seltanix.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The details of an after-sales request and its photo paths.
 */
public class SellDetalisInfo implements Serializable {
    private AfterSellGoods returnGoodsInfo;
    private List<String> subImages;

    public AfterSellGoods getReturnGoodsInfo() {
        return returnGoodsInfo;
    }

    public void setReturnGoodsInfo(AfterSellGoods returnGoodsInfo) {
        this.returnGoodsInfo = returnGoodsInfo;
    }

    public List<String> getSubImages() {
        return subImages;
    }

    public void setSubImages(List<String> subImages) {
        this.subImages = subImages;
    }
}
