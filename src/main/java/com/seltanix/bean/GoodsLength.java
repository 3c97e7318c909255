/*
 * Pairs a length name with an integer id as a serializable bean; the id reads 0 and the name reads
 * null until their setters run.
 */
package com.seltanix.bean;

import java.io.Serializable;

public class GoodsLength implements Serializable{
    private String lengthName;
    private int lengthId;

    public String getLengthName() {
        return lengthName;
    }

    public void setLengthName(String lengthName) {
        this.lengthName = lengthName;
    }

    public int getLengthId() {
        return lengthId;
    }

    public void setLengthId(int lengthId) {
        this.lengthId = lengthId;
    }
}
