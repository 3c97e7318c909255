package com.seltanix.bean;

import java.io.Serializable;

/**
 * The showCart reply: "please-login", "cart-null" or the JSON text of the ShopCart list.
 */
public class ShowCart implements Serializable {
    private String showCart;

    public String getShowCart() {
        return showCart;
    }

    public void setShowCart(String showCart) {
        this.showCart = showCart;
    }
}
