/*
 * Serializable bean for an order that holds identifiers, shop name, times, money amounts, waybill
 * data and int status codes. It overlaps Order, but realSum is a String here and a double in
 * Order, so copying between the two needs an explicit conversion. Nothing here is computed, and
 * each accessor reads or writes only its own field.
 */
package com.seltanix.bean;

import java.io.Serializable;

public class OrderInfo implements Serializable{
    /**
     * realSum sits in this String group, so it keeps the text exactly as received and must be
     * parsed before it can be used in arithmetic.
     */
    private String orderNo,sellerShopName,orderTime,realSum,ecodeName,waybillNo,morderNo;
    /**
     * Each amount defaults to 0.0; deposit and freight are held apart from sumPayable and are not
     * added into it here.
     */
    private double sumPayable,freight,deposit;
    /**bookstatus :是否预定商品:0:不是，1:是*/
    /**status:订单状态 0：待付款 1：待发货 2:待收货 3:取消订单，订单关闭 4：未评价 5：已评价，交易完成*/
    private int bookStatus,orderStatus,orderId;
    /***是否评价:0:否1:是*/
    private int evaluateStatus;

    public String getMorderNo() {
        return morderNo;
    }

    public void setMorderNo(String morderNo) {
        this.morderNo = morderNo;
    }

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public String getRealSum() {
        return realSum;
    }

    public void setRealSum(String realSum) {
        this.realSum = realSum;
    }

    public int getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
    }

    /**
     * evaluateStatus is a separate int from orderStatus, and this class does not keep the two in
     * step, so they can hold values that disagree.
     */
    public int getEvaluateStatus() {
        return evaluateStatus;
    }

    public void setEvaluateStatus(int evaluateStatus) {
        this.evaluateStatus = evaluateStatus;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getEcodeName() {
        return ecodeName;
    }

    public void setEcodeName(String ecodeName) {
        this.ecodeName = ecodeName;
    }

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public double getSumPayable() {
        return sumPayable;
    }

    public void setSumPayable(double sumPayable) {
        this.sumPayable = sumPayable;
    }

    public double getFreight() {
        return freight;
    }

    public void setFreight(double freight) {
        this.freight = freight;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getSellerShopName() {
        return sellerShopName;
    }

    public void setSellerShopName(String sellerShopName) {
        this.sellerShopName = sellerShopName;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }
}
