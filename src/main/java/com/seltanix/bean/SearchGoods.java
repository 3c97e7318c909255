package com.seltanix.bean;

/**
 * A product found by a search.
 */
public class SearchGoods extends Product {
    private int clothingId;

    public int getClothingId() {
        return clothingId;
    }

    public void setClothingId(int clothingId) {
        this.clothingId = clothingId;
    }
}
