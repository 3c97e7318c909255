package com.seltanix.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One order of the queryOrder list: its info (only element 0 is read) and its product lines.
 */
public class ProductOrder implements Serializable {
    private List<OrderInfo> orderInfo;
    private List<OrderProduct> orderProduct;

    public List<OrderInfo> getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(List<OrderInfo> orderInfo) {
        this.orderInfo = orderInfo;
    }

    public List<OrderProduct> getOrderProduct() {
        return orderProduct;
    }

    public void setOrderProduct(List<OrderProduct> orderProduct) {
        this.orderProduct = orderProduct;
    }
}
