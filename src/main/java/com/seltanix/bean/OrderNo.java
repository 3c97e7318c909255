/*
 * Holds three strings of an order submit reply as a serializable bean. The two state fields and
 * the order number are kept as raw text with no parsing, so an order number keeps any leading
 * zeros, and a field absent from the reply stays null.
 */
package com.seltanix.bean;

import java.io.Serializable;

/**
 * The reply of an order submit: its state and the new order number.
 */
public class OrderNo implements Serializable {
    private String addOrder;
    private String addCartOrder;
    private String orderNo;

    public String getAddOrder() {
        return addOrder;
    }

    public void setAddOrder(String addOrder) {
        this.addOrder = addOrder;
    }

    public String getAddCartOrder() {
        return addCartOrder;
    }

    public void setAddCartOrder(String addCartOrder) {
        this.addCartOrder = addCartOrder;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
