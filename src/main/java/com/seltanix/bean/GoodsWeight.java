/*
 * Pairs a weight name with an integer id as a serializable bean; the id reads 0 and the name reads
 * null until their setters run.
 */
package com.seltanix.bean;

import java.io.Serializable;

public class GoodsWeight implements Serializable{
    private String weightName;
    private int weightId;

    public String getWeightName() {
        return weightName;
    }

    public void setWeightName(String weightName) {
        this.weightName = weightName;
    }

    public int getWeightId() {
        return weightId;
    }

    public void setWeightId(int weightId) {
        this.weightId = weightId;
    }
}
