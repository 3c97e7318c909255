/*
 * Holds four independent int counts named dealPayment, dealDelivery, dealReceiving and
 * dealEvaluate; each reads 0 until set, and no setter checks that its count is non-negative.
 */
package com.seltanix.bean;

import java.io.Serializable;

public class OrderStateCount implements Serializable {
    private int dealPayment,dealDelivery,dealReceiving,dealEvaluate;

    public int getDealPayment() {
        return dealPayment;
    }

    public void setDealPayment(int dealPayment) {
        this.dealPayment = dealPayment;
    }

    public int getDealDelivery() {
        return dealDelivery;
    }

    public void setDealDelivery(int dealDelivery) {
        this.dealDelivery = dealDelivery;
    }

    public int getDealReceiving() {
        return dealReceiving;
    }

    public void setDealReceiving(int dealReceiving) {
        this.dealReceiving = dealReceiving;
    }

    public int getDealEvaluate() {
        return dealEvaluate;
    }

    public void setDealEvaluate(int dealEvaluate) {
        this.dealEvaluate = dealEvaluate;
    }
}
