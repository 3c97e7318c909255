/*
 * Carries one order's summary as a serializable bean: String identifiers and times, double money
 * amounts, and int codes for status flags. The six amounts (sumPayable, freight, deposit,
 * totalSum, reduceCost, realSum) are independent fields, and nothing here computes one from
 * another, so whoever fills the bean must keep them consistent. Status ints are stored as given
 * and never checked against their listed codes.
 */
package com.seltanix.bean;

import java.io.Serializable;

public class Order implements Serializable {
    /**
     * The times are plain Strings, so their format is whatever the producer supplies; no date
     * parsing or checking happens here.
     */
    private String orderNo, orderTime, sellerShopName,expectTime,prepayTime,morderNo;
    /**
     * Each amount reads 0.0 when unset, so a freight or reduceCost that was never set looks the
     * same as one set to zero.
     */
    private double sumPayable, freight,deposit,totalSum,reduceCost,realSum;
    //是否售后状态 -1,1
    private int afterStatus;
    //bookstatus :是否预定商品:0:不是，1:是
    private int bookStatus;
    //status:订单状态 0：待付款 1：待发货 2:待收货 3:取消订单，订单关闭 4：未评价 5：已评价，交易完成
    private int orderStatus,orderNumber,orderId;

    /**
     * An unset bean reports 0 here, which is neither of the two listed values.
     */
    public int getAfterStatus() {
        return afterStatus;
    }

    public void setAfterStatus(int afterStatus) {
        this.afterStatus = afterStatus;
    }

    public String getPrepayTime() {
        return prepayTime;
    }

    public void setPrepayTime(String prepayTime) {
        this.prepayTime = prepayTime;
    }

    public double getReduceCost() {
        return reduceCost;
    }

    public void setReduceCost(double reduceCost) {
        this.reduceCost = reduceCost;
    }

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public String getExpectTime() {
        return expectTime;
    }

    public void setExpectTime(String expectTime) {
        this.expectTime = expectTime;
    }

    public double getRealSum() {
        return realSum;
    }

    public void setRealSum(double realSum) {
        this.realSum = realSum;
    }

    public String getMorderNo() {
        return morderNo;
    }

    public void setMorderNo(String morderNo) {
        this.morderNo = morderNo;
    }

    public int getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
    }

    public String getSellerShopName() {
        return sellerShopName;
    }

    public void setSellerShopName(String sellerShopName) {
        this.sellerShopName = sellerShopName;
    }

    public double getTotalSum() {
        return totalSum;
    }

    public void setTotalSum(double totalSum) {
        this.totalSum = totalSum;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public double getFreight() {
        return freight;
    }

    public void setFreight(double freight) {
        this.freight = freight;
    }

    /**
     * Returns the raw stored code, so a value outside the listed range comes back unchanged.
     */
    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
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

    public double getSumPayable() {
        return sumPayable;
    }

    public void setSumPayable(double sumPayable) {
        this.sumPayable = sumPayable;
    }
}
