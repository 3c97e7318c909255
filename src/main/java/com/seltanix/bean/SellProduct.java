package com.seltanix.bean;

/**
 * An order product line open to after-sales, with its order's number and time.
 */
public class SellProduct extends OrderProduct {
    private String orderNo;
    private String orderTime;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }
}
