package com.seltanix.bean;

import java.io.Serializable;

/**
 * Pairs a distribution way String with a double freight amount; this freight is a separate value
 * from the freight fields of Order and OrderInfo and is not synced with them.
 */
public class OrderWay implements Serializable {
    private String distributionWay;
    private double freight;

    public String getDistributionWay() {
        return distributionWay;
    }

    public void setDistributionWay(String distributionWay) {
        this.distributionWay = distributionWay;
    }

    public double getFreight() {
        return freight;
    }

    public void setFreight(double freight) {
        this.freight = freight;
    }
}
