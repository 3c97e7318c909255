/*
 * A plain serializable record with one getter and one setter per field and no logic; being
 * Serializable lets it travel as an Intent extra. The rgoods fields describe the request itself,
 * and the others describe the product it concerns: shop name, product name, picture, price and up
 * to three sku values.
 */
package com.seltanix.bean;

import java.io.Serializable;

/**
 * An after-sales (return goods) request.
 */
public class AfterSellGoods implements Serializable {
    private int rgoodsId;
    private String rgoodsNo;
    /**
     * Held as a String, so any parsing or formatting is left to whoever shows it.
     */
    private String rgoodsTime;
    /**
     * An int code; this class gives its values no names and no checks.
     */
    private int rgoodsStatus;
    /**
     * The setter accepts any int, zero and negatives included, as every setter here stores its
     * argument unchecked.
     */
    private int rgoodsNumber;
    private String rgoodsProblem;
    private String sellerShopName;
    private String productName;
    private String orderImages;
    /**
     * Held as a double, so it is exact only to binary floating point; show it rounded, e.g. with
     * %.2f as GoodsRowAdapter does.
     */
    private double price;
    /**
     * sku1 to sku3 are separate nullable Strings rather than a list, so an item with fewer
     * attributes leaves the remaining ones null.
     */
    private String sku1;
    private String sku2;
    private String sku3;

    public int getRgoodsId() {
        return rgoodsId;
    }

    public void setRgoodsId(int rgoodsId) {
        this.rgoodsId = rgoodsId;
    }

    public String getRgoodsNo() {
        return rgoodsNo;
    }

    public void setRgoodsNo(String rgoodsNo) {
        this.rgoodsNo = rgoodsNo;
    }

    public String getRgoodsTime() {
        return rgoodsTime;
    }

    public void setRgoodsTime(String rgoodsTime) {
        this.rgoodsTime = rgoodsTime;
    }

    public int getRgoodsStatus() {
        return rgoodsStatus;
    }

    public void setRgoodsStatus(int rgoodsStatus) {
        this.rgoodsStatus = rgoodsStatus;
    }

    public int getRgoodsNumber() {
        return rgoodsNumber;
    }

    public void setRgoodsNumber(int rgoodsNumber) {
        this.rgoodsNumber = rgoodsNumber;
    }

    public String getRgoodsProblem() {
        return rgoodsProblem;
    }

    public void setRgoodsProblem(String rgoodsProblem) {
        this.rgoodsProblem = rgoodsProblem;
    }

    public String getSellerShopName() {
        return sellerShopName;
    }

    public void setSellerShopName(String sellerShopName) {
        this.sellerShopName = sellerShopName;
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
}
