/*
 * Holds one colour name, the element type of the color option in Goods, as a serializable bean.
 */
package com.seltanix.bean;

import java.io.Serializable;

public class GoodsColor implements Serializable {
    private String colorName;

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }
}
