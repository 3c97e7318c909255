package com.seltanix.bean;

import java.io.Serializable;

/**
 * A recommended item of the portal (queryRecommandedProductByArea1): its picture.
 */
public class HomeImg implements Serializable {
    private String picPath;

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }
}
