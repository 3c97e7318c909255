package com.seltanix.bean;

import java.io.Serializable;

/**
 * Holds queryPlaceOrder as a single String, whereas Place holds a list under the same name; any
 * parsing of this text is left to callers.
 */
public class QueryAddressLogin implements Serializable{
    private String queryPlaceOrder;

    public String getQueryPlaceOrder() {
        return queryPlaceOrder;
    }

    public void setQueryPlaceOrder(String queryPlaceOrder) {
        this.queryPlaceOrder = queryPlaceOrder;
    }
}
