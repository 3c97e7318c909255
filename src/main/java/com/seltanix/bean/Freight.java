package com.seltanix.bean;

import java.io.Serializable;

/**
 * The freight of one shop's goods (freightSum list).
 */
public class Freight implements Serializable {
    private double goods;

    public double getGoods() {
        return goods;
    }

    public void setGoods(double goods) {
        this.goods = goods;
    }
}
