/*
 * Groups one product type, by id and name, with lists of its sub-categories, one List field per
 * kind. The outer bean and both nested kinds shown here can be written by Java serialization; each
 * setter stores the list reference itself, so a caller that changes a list after setting it
 * changes what the bean returns.
 */
package com.seltanix.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A product type of queryClassifyAll with its sub-categories (only the list of its type is set).
 */
public class CategoryProduct implements Serializable {
    private int ptypeId;
    private String ptypeName;
    /**
     * Each list stays null until its setter is called, so a reader must null-check every list, not
     * only the one for its own type.
     */
    private List<Manclothing> mclothing;
    private List<Wclothing> wclothing;
    private List<Shoes> shoes;
    private List<Luggage> luggage;
    /**
     * A null list is written and read back as null by serialization, not as an empty list.
     */
    private List<Accessory> accessory;

    public int getPtypeId() {
        return ptypeId;
    }

    public void setPtypeId(int ptypeId) {
        this.ptypeId = ptypeId;
    }

    public String getPtypeName() {
        return ptypeName;
    }

    public void setPtypeName(String ptypeName) {
        this.ptypeName = ptypeName;
    }

    public List<Manclothing> getMclothing() {
        return mclothing;
    }

    public void setMclothing(List<Manclothing> mclothing) {
        this.mclothing = mclothing;
    }

    public List<Wclothing> getWclothing() {
        return wclothing;
    }

    public void setWclothing(List<Wclothing> wclothing) {
        this.wclothing = wclothing;
    }

    public List<Shoes> getShoes() {
        return shoes;
    }

    public void setShoes(List<Shoes> shoes) {
        this.shoes = shoes;
    }

    public List<Luggage> getLuggage() {
        return luggage;
    }

    public void setLuggage(List<Luggage> luggage) {
        this.luggage = luggage;
    }

    public List<Accessory> getAccessory() {
        return accessory;
    }

    public void setAccessory(List<Accessory> accessory) {
        this.accessory = accessory;
    }

    /**
     * Static nested, so it can be built without a CategoryProduct instance; it implements
     * Serializable itself because serializing the outer bean also writes every element of
     * wclothing.
     */
    public static class Wclothing implements Serializable {
        /**
         * The id, name and two url strings of one sub-category; the two urls are separate fields
         * and nothing here derives one from the other.
         */
        private int wclothingId;
        private String wclothingName;
        private String wclothingUrl;
        private String pageWclothingUrl;

        public int getWclothingId() {
            return wclothingId;
        }

        public void setWclothingId(int wclothingId) {
            this.wclothingId = wclothingId;
        }

        public String getWclothingName() {
            return wclothingName;
        }

        public void setWclothingName(String wclothingName) {
            this.wclothingName = wclothingName;
        }

        public String getWclothingUrl() {
            return wclothingUrl;
        }

        public void setWclothingUrl(String wclothingUrl) {
            this.wclothingUrl = wclothingUrl;
        }

        public String getPageWclothingUrl() {
            return pageWclothingUrl;
        }

        public void setPageWclothingUrl(String pageWclothingUrl) {
            this.pageWclothingUrl = pageWclothingUrl;
        }
    }

    /**
     * Same shape as Wclothing with shoes-named fields; it is Serializable for the same reason, as
     * elements of the shoes list are written with the outer bean.
     */
    public static class Shoes implements Serializable {
        private int shoesId;
        private String shoesName;
        private String shoesUrl;
        private String pageShoesUrl;

        public int getShoesId() {
            return shoesId;
        }

        public void setShoesId(int shoesId) {
            this.shoesId = shoesId;
        }

        public String getShoesName() {
            return shoesName;
        }

        public void setShoesName(String shoesName) {
            this.shoesName = shoesName;
        }

        public String getShoesUrl() {
            return shoesUrl;
        }

        public void setShoesUrl(String shoesUrl) {
            this.shoesUrl = shoesUrl;
        }

        public String getPageShoesUrl() {
            return pageShoesUrl;
        }

        public void setPageShoesUrl(String pageShoesUrl) {
            this.pageShoesUrl = pageShoesUrl;
        }
    }
}
