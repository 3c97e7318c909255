/*
 * Carries one cart line as a mutable bean that Java serialization can write: the line's own id,
 * the product's ids and seller, display text, three sku strings, and price, quantity and subtotal.
 * Every setter stores its value as given with no check, so unset int fields read 0 and unset
 * strings read null.
 */
package com.seltanix.bean;

import java.io.Serializable;

/**
 * One cart line.
 */
public class Cart implements Serializable {
    /**
     * The line's own id, separate from productId; nothing here ties the two together.
     */
    private int cartId;
    private int productId;
    private int ptypeId;
    private int clothingId;
    private int accessoryId;
    private int sellerId;
    private String productNo;
    private String productName;
    private String cartImages;
    /**
     * sku1, sku2 and sku3 are free strings; null means that slot was never set.
     */
    private String sku1;
    private String sku2;
    private String sku3;
    private double price;
    private int quantity;
    /**
     * Stored as given: nothing in this class keeps it equal to price times quantity, so price 19.5
     * with quantity 2 needs setSubtotal(39.0) from the caller.
     */
    private double subtotal;

    public int getCartId() {
        return cartId;
    }

    public void setCartId(int cartId) {
        this.cartId = cartId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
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

    public int getSellerId() {
        return sellerId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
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

    public String getCartImages() {
        return cartImages;
    }

    public void setCartImages(String cartImages) {
        this.cartImages = cartImages;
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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Changes quantity alone; the subtotal keeps its old value until setSubtotal is called.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }
}
