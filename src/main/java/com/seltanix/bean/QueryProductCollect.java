package com.seltanix.bean;

import java.io.Serializable;

/**
 * Serializable bean for one row that combines product fields (id, number, name, price, list image,
 * ptype, stock, status) with pcollectId and userId. Each setter is declared before its getter, but
 * every pair still touches only its own field. Ints default to 0, Strings to null and price to
 * 0.0.
 */
public class QueryProductCollect implements Serializable {
    private int accessoryId;
    /**
     * There is no clothingId field in Product, which holds wclothingId instead, so copying between
     * the two beans needs an explicit mapping.
     */
    private int clothingId;
    private String listImages;
    /**
     * pcollectId is held apart from productId, so two rows with the same productId can still
     * differ by pcollectId and userId.
     */
    private int pcollectId;
    private double price;
    private int productId;
    private String productName,productNo;
    /**
     * stock and productStatus are plain ints with no lower bound enforced, so a negative stock is
     * stored exactly as given.
     */
    private int productStatus,ptypeId,stock,userId;

    public void setAccessoryId(int accessoryId) {
        this.accessoryId = accessoryId;
    }

    public int getAccessoryId() {
        return accessoryId;
    }

    public void setClothingId(int clothingId) {
        this.clothingId = clothingId;
    }

    public int getClothingId() {
        return clothingId;
    }

    public void setListImages(String listImages) {
        this.listImages = listImages;
    }

    public String getListImages() {
        return listImages;
    }

    public void setPcollectId(int pcollectId) {
        this.pcollectId = pcollectId;
    }

    public int getPcollectId() {
        return pcollectId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductStatus(int productStatus) {
        this.productStatus = productStatus;
    }

    public int getProductStatus() {
        return productStatus;
    }

    public void setPtypeId(int ptypeId) {
        this.ptypeId = ptypeId;
    }

    public int getPtypeId() {
        return ptypeId;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getStock() {
        return stock;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }
}
