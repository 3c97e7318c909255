/*
 * Carries one product line of an order as a serializable bean: ids, number, name and image string
 * of the product, price and quantity, three sku strings, applyNum, and the seller's shop name.
 * CommentProduct and SellProduct extend it, so a field added here reaches both. Setters store
 * values as given with no checks.
 */
package com.seltanix.bean;

import java.io.Serializable;

/**
 * One product line of an order (orderProduct in the order replies).
 */
public class OrderProduct implements Serializable {
    /**
     * The line's own id, separate from productId; nothing here ties them together.
     */
    private int orderProductId;
    private int productId;
    private String productNo;
    private String productName;
    private String orderImages;
    /**
     * The line has no total field, so a total is worked out by the reader: price 49.5 with
     * quantity 2 gives 99.0, and double arithmetic can leave small rounding errors in such sums.
     */
    private double price;
    private int quantity;
    private String sku1;
    private String sku2;
    private String sku3;
    /**
     * applyNum reads 0 when never set.
     */
    private int applyNum;
    private int ptypeId;
    private int clothingId;
    private int accessoryId;
    /**
     * Each line carries its own shop name string; nothing here checks that lines of one order
     * agree on it.
     */
    private String sellerShopName;

    public int getOrderProductId() {
        return orderProductId;
    }

    public void setOrderProductId(int orderProductId) {
        this.orderProductId = orderProductId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOrderImages() {
        return orderImages;
    }

    public void setOrderImages(String orderImages) {
        this.orderImages = orderImages;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getSku1() {
        return sku1;
    }

    public void setSku1(String sku1) {
        this.sku1 = sku1;
    }

    public String getSku2() {
        return sku2;
    }

    public void setSku2(String sku2) {
        this.sku2 = sku2;
    }

    public String getSku3() {
        return sku3;
    }

    public void setSku3(String sku3) {
        this.sku3 = sku3;
    }

    public int getApplyNum() {
        return applyNum;
    }

    public void setApplyNum(int applyNum) {
        this.applyNum = applyNum;
    }

    public int getPtypeId() {
        return ptypeId;
    }

    public void setPtypeId(int ptypeId) {
        this.ptypeId = ptypeId;
    }

    public int getClothingId() {
        return clothingId;
    }

    public void setClothingId(int clothingId) {
        this.clothingId = clothingId;
    }

    public int getAccessoryId() {
        return accessoryId;
    }

    public void setAccessoryId(int accessoryId) {
        this.accessoryId = accessoryId;
    }

    public String getSellerShopName() {
        return sellerShopName;
    }

    public void setSellerShopName(String sellerShopName) {
        this.sellerShopName = sellerShopName;
    }
}
