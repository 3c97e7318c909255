/*
 * Serializable bean for one luggage entry, holding a name, an integer id and two image address
 * Strings. Each accessor reads or writes only its own field with no checks, so nulls and an id of
 * 0 pass through unchanged.
 */
package com.seltanix.bean;

import java.io.Serializable;

public class Luggage implements Serializable {
    private String luggageName;
    private int luggageId;
    private String luggageUrl;//首页图片地址
    private String pageLuggageUrl;//详情图片地址

    public String getPageLuggageUrl() {
        return pageLuggageUrl;
    }

    public void setPageLuggageUrl(String pageLuggageUrl) {
        this.pageLuggageUrl = pageLuggageUrl;
    }

    public String getLuggageUrl() {
        return luggageUrl;
    }

    public void setLuggageUrl(String luggageUrl) {
        this.luggageUrl = luggageUrl;
    }

    public int getLuggageId() {
        return luggageId;
    }

    public void setLuggageId(int luggageId) {
        this.luggageId = luggageId;
    }

    public String getLuggageName() {
        return luggageName;
    }

    public void setLuggageName(String luggageName) {
        this.luggageName = luggageName;
    }
}
