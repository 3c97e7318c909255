/*
 * Wraps the list of found products, each a SearchGoods; the list is null, not empty, until set.
 */
package com.seltanix.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The productSortSearch reply.
 */
public class Search implements Serializable {
    private List<SearchGoods> searchProduct;

    public List<SearchGoods> getSearchProduct() {
        return searchProduct;
    }

    public void setSearchProduct(List<SearchGoods> searchProduct) {
        this.searchProduct = searchProduct;
    }
}
