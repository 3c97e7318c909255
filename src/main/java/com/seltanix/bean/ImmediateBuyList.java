/*
 * Wraps a single String field named immediateBuyList, imposing no format on it and returning it
 * exactly as stored.
 */
package com.seltanix.bean;

import java.io.Serializable;

public class ImmediateBuyList implements Serializable{
    private String immediateBuyList;

    public String getImmediateBuyList() {
        return immediateBuyList;
    }

    public void setImmediateBuyList(String immediateBuyList) {
        this.immediateBuyList = immediateBuyList;
    }
}
