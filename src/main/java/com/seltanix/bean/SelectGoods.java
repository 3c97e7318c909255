/*
 * Extends HomeImg, so it inherits picPath and HomeImg's Serializable, then adds a title, a link
 * string and a price. Price is a double with no checks.
 */
package com.seltanix.bean;

/**
 * A recommended product: its picture, title, price and details link.
 */
public class SelectGoods extends HomeImg {
    private String title;
    private String link;
    private double price;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
