package com.seltanix.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps a list of DetailAddress entries; the setter keeps the given list reference, and the getter
 * returns that same list, or null if it was never set.
 */
public class Place implements Serializable{
    private List<DetailAddress> queryPlaceOrder;

    public List<DetailAddress> getQueryPlaceOrder() {
        return queryPlaceOrder;
    }

    public void setQueryPlaceOrder(List<DetailAddress> queryPlaceOrder) {
        this.queryPlaceOrder = queryPlaceOrder;
    }
}
