/*
 * Holds one order's id, number, time and shop name together with its after-sales product lines as
 * a serializable bean.
 */
package com.seltanix.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An order open to after-sales, with its product lines.
 */
public class SellProdctInfo implements Serializable {
    private int orderId;
    private String orderNo;
    /**
     * The time is kept as a String and never parsed here, so its format is whatever the setter was
     * given.
     */
    private String orderTime;
    private String sellerShopName;
    /**
     * Each SellProduct also carries its own orderNo and orderTime; nothing here keeps those equal
     * to this order's fields.
     */
    private List<SellProduct> orderProduct;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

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

    public String getSellerShopName() {
        return sellerShopName;
    }

    public void setSellerShopName(String sellerShopName) {
        this.sellerShopName = sellerShopName;
    }

    public List<SellProduct> getOrderProduct() {
        return orderProduct;
    }

    public void setOrderProduct(List<SellProduct> orderProduct) {
        this.orderProduct = orderProduct;
    }
}
