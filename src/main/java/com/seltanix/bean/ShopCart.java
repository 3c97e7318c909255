/*
 * Groups Cart lines under one shop name as a serializable bean; every Cart in the list must also
 * be Serializable for the bean to be written, which Cart is.
 */
package com.seltanix.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The cart lines of one shop.
 */
public class ShopCart implements Serializable {
    private String sellerShopName;
    private List<Cart> cart;

    public String getSellerShopName() {
        return sellerShopName;
    }

    public void setSellerShopName(String sellerShopName) {
        this.sellerShopName = sellerShopName;
    }

    public List<Cart> getCart() {
        return cart;
    }

    public void setCart(List<Cart> cart) {
        this.cart = cart;
    }
}
