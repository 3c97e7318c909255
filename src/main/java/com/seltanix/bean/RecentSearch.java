package com.seltanix.bean;

import java.io.Serializable;

/**
 * Pairs an int id with a search name String; the id reads 0 and the name reads null until set, and
 * neither setter checks its input.
 */
public class RecentSearch implements Serializable{
    private int rsearchId;
    private String rsearchName;

    public int getRsearchId() {
        return rsearchId;
    }

    public void setRsearchId(int rsearchId) {
        this.rsearchId = rsearchId;
    }

    public String getRsearchName() {
        return rsearchName;
    }

    public void setRsearchName(String rsearchName) {
        this.rsearchName = rsearchName;
    }
}
