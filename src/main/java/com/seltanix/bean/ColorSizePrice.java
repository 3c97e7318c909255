/*
 * Holds one choice of two sku strings, sku1 and sku2, as a serializable bean with plain getters
 * and setters and no checks.
 */
package com.seltanix.bean;

import java.io.Serializable;

/**
 * A sku choice.
 */
public class ColorSizePrice implements Serializable {
    private String sku1;
    private String sku2;

    public String getSku1() {
        return sku1;
    }

    public void setSku1(String sku1) {
        this.sku1 = sku1;
    }

    public String getSku2() {
        return sku2;
    }

    public void setSku2(String sku2) {
        this.sku2 = sku2;
    }
}
