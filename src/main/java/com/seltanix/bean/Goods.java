/*
 * Gathers the product-detail reply into one bean: the detail, its image list, the experience flag
 * and up to four options. Each option is an Attr pairing a label with a list of typed values, so
 * the label and each of its values are read from the same Attr.
 */
package com.seltanix.bean;

import java.util.List;

/**
 * The queryPartProduct reply: the product, its detail images, whether it is a reservation
 * (experience 1) and its options, each a label (key) with its values.
 */
public class Goods {
    private GoodsDetail detail;
    private List<DetailImages> detailImages;
    private int experience;
    /**
     * An option field left unset stays null, so a reader checks the Attr before calling getValue
     * on it.
     */
    private Attr<GoodsColor> color;
    private Attr<GoodsSize> size;
    private Attr<GoodsLength> length;
    private Attr<GoodsWeight> weight;

    /**
     * Static and generic, so Gson, the converter the app's Retrofit uses, can build it from the
     * declared type of each field, such as Attr<GoodsColor>, and fill value with that element
     * type.
     */
    public static class Attr<T> {
        private String key;
        private List<T> value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public List<T> getValue() {
            return value;
        }

        public void setValue(List<T> value) {
            this.value = value;
        }
    }

    public GoodsDetail getDetail() {
        return detail;
    }

    public void setDetail(GoodsDetail detail) {
        this.detail = detail;
    }

    public List<DetailImages> getDetailImages() {
        return detailImages;
    }

    public void setDetailImages(List<DetailImages> detailImages) {
        this.detailImages = detailImages;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public Attr<GoodsColor> getColor() {
        return color;
    }

    public void setColor(Attr<GoodsColor> color) {
        this.color = color;
    }

    public Attr<GoodsSize> getSize() {
        return size;
    }

    public void setSize(Attr<GoodsSize> size) {
        this.size = size;
    }

    public Attr<GoodsLength> getLength() {
        return length;
    }

    public void setLength(Attr<GoodsLength> length) {
        this.length = length;
    }

    public Attr<GoodsWeight> getWeight() {
        return weight;
    }

    public void setWeight(Attr<GoodsWeight> weight) {
        this.weight = weight;
    }
}
