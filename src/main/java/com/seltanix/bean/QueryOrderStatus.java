package com.seltanix.bean;

import java.io.Serializable;

/**
 * Wraps one queryOrder String, stored and returned exactly as set, and null until its setter runs.
 */
public class QueryOrderStatus implements Serializable {
    private String queryOrder;

    public String getQueryOrder() {
        return queryOrder;
    }

    public void setQueryOrder(String queryOrder) {
        this.queryOrder = queryOrder;
    }
}
