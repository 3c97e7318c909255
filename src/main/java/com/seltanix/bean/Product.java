/*
 * Serializable bean for a product in a listing: id, number, name, price, a list image address and
 * seven more int ids. Besides productId and ptypeId it holds six further ids: shoes, luggage,
 * jewelry, wclothing, ornaments and accessory. Each defaults to 0, and the class does not require
 * that only one of them be non-zero.
 */
package com.seltanix.bean;

import java.io.Serializable;

public class Product implements Serializable {
    /**
     * The three ids declared beside productId are set independently and stay 0 unless their
     * setters are called.
     */
    private int productId ,shoesId,luggageId,jewelryId;
    private double price;
    private String productNo,productName;
    private String listImages;//地址
    /**
     * These four ints complete the id set; ptypeId has the same name and type as the fields in
     * GoodsDetail and QueryProductCollect, so values can be compared directly across those beans.
     */
    private int ptypeId,wclothingId,ornamentsId,accessoryId;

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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getPtypeId() {
        return ptypeId;
    }

    public void setPtypeId(int ptypeId) {
        this.ptypeId = ptypeId;
    }

    public String getListImages() {
        return listImages;
    }

    public void setListImages(String listImages) {
        this.listImages = listImages;
    }

    public int getWclothingId() {
        return wclothingId;
    }

    public void setWclothingId(int wclothingId) {
        this.wclothingId = wclothingId;
    }

    public int getShoesId() {
        return shoesId;
    }

    public void setShoesId(int shoesId) {
        this.shoesId = shoesId;
    }

    public int getLuggageId() {
        return luggageId;
    }

    public void setLuggageId(int luggageId) {
        this.luggageId = luggageId;
    }

    public int getJewelryId() {
        return jewelryId;
    }

    public void setJewelryId(int jewelryId) {
        this.jewelryId = jewelryId;
    }

    public int getOrnamentsId() {
        return ornamentsId;
    }

    public void setOrnamentsId(int ornamentsId) {
        this.ornamentsId = ornamentsId;
    }

    public int getAccessoryId() {
        return accessoryId;
    }

    public void setAccessoryId(int accessoryId) {
        this.accessoryId = accessoryId;
    }
}
