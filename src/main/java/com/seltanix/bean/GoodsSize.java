/*
 * Holds one size name, the element type of Goods' size option, as a serializable bean.
 */
package com.seltanix.bean;

import java.io.Serializable;

public class GoodsSize implements Serializable {
    private String sizeName;

    public String getSizeName() {
        return sizeName;
    }

    public void setSizeName(String sizeName) {
        this.sizeName = sizeName;
    }
}
