/*
 * Serializable bean for one mclothing entry, holding a name, an integer id and two URL Strings,
 * one of them prefixed with page. It has the same shape as Luggage, field for field, and each
 * accessor only stores or returns its own field.
 */
package com.seltanix.bean;

import java.io.Serializable;

public class Manclothing implements Serializable{
    private String pageMclothingUrl;
    private String mclothingName;
    private int mclothingId;
    private String mclothingUrl;

    public String getMclothingUrl() {
        return mclothingUrl;
    }

    public void setMclothingUrl(String mclothingUrl) {
        this.mclothingUrl = mclothingUrl;
    }

    public String getPageMclothingUrl() {
        return pageMclothingUrl;
    }

    public void setPageMclothingUrl(String pageMclothingUrl) {
        this.pageMclothingUrl = pageMclothingUrl;
    }

    public int getMclothingId() {
        return mclothingId;
    }

    public void setMclothingId(int mclothingId) {
        this.mclothingId = mclothingId;
    }

    public String getMclothingName() {
        return mclothingName;
    }

    public void setMclothingName(String mclothingName) {
        this.mclothingName = mclothingName;
    }
}
