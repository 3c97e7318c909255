/*
 * Gathers the parts of one order into a single serializable bean: the Order summary, an
 * OrderAddress, a list of OrderProduct lines, an OrderWay and an express String. The setters keep
 * the references passed in, so later changes to that list or to those objects show through the
 * getters. Each part stays null until it is set.
 */
package com.seltanix.bean;

import java.io.Serializable;
import java.util.List;

public class OrderDetals implements Serializable {
    private String express;
    private Order myOrder;
    private OrderAddress orderAddress;
    private List<OrderProduct> orderProduct;
    private OrderWay orderWay;

    public String getExpress() {
        return express;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public OrderWay getOrderWay() {
        return orderWay;
    }

    public void setOrderWay(OrderWay orderWay) {
        this.orderWay = orderWay;
    }

    public List<OrderProduct> getOrderProduct() {
        return orderProduct;
    }

    public void setOrderProduct(List<OrderProduct> orderProduct) {
        this.orderProduct = orderProduct;
    }

    public Order getMyOrder() {
        return myOrder;
    }

    public void setMyOrder(Order myOrder) {
        this.myOrder = myOrder;
    }

    public OrderAddress getOrderAddress() {
        return orderAddress;
    }

    public void setOrderAddress(OrderAddress orderAddress) {
        this.orderAddress = orderAddress;
    }
}
