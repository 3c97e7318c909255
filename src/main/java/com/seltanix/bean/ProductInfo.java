/*
 * Extends Product with the seller's shop name and id plus three sku strings. Each added field is
 * stored as given with no checks.
 */
package com.seltanix.bean;

/**
 * The product of a buy-now, with its shop and the chosen skus.
 */
public class ProductInfo extends Product {
    private String sellerShopName;
    /**
     * An int, so it reads 0 when never set; the sku strings read null.
     */
    private int sellerId;
    private String sku1;
    private String sku2;
    private String sku3;

    public String getSellerShopName() {
        return sellerShopName;
    }

    public void setSellerShopName(String sellerShopName) {
        this.sellerShopName = sellerShopName;
    }

    public int getSellerId() {
        return sellerId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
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
