/*
 * Holds one product's detail data as plain mutable fields, with a getter and a setter for each,
 * and implements Serializable so instances can go through Java serialization. Images sit in
 * separate fixed String fields rather than in a list: eight in the ddemoImages group and five in
 * the subImage group, so there is no slot for a ninth or sixth image. Until their setters run, int
 * fields read 0, price reads 0.0 and Strings read null, so an unset id looks the same as an id of
 * 0. Each accessor reads or writes only its own field.
 */
package com.seltanix.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding, removing
 * or renaming a field changes it, and instances serialized before the change can no longer be read
 * back.
 */
public class GoodsDetail implements Serializable {
    //副图地址,大图地址
    private String ddemoImagesOne, ddemoImagesTwo, ddemoImagesThree, ddemoImagesFour, ddemoImagesFive, ddemoImagesSix, ddemoImagesSeven, ddemoImagesEight;
    /**
     * These five image slots are separate from the eight ddemoImages fields, and each has its own
     * accessor pair, so callers must choose a slot by name rather than by index.
     */
    private String subImageOne,subImageTwo,subImageThree,subImageFour,subImageFive;
    //品牌名称,店铺名字
    private String wdressName, sellerShopName;
    //商品编号,颜色名称,商品名称,商品尺寸
    private String productNo,wccolorName,productName,wsizeName;
    //商品ID,卖家ID
    private int productId, sellerId;
    //配件ID,商品类型id,珠宝id,
    private int accessoryId,ptypeId,jewelryId;
    /**
     * Defaults to 0.0, and the setter stores any double as given, with no rounding and no
     * rejection of negative values.
     */
    private double price;
    /**
     * A free-form String with no format imposed here; it stays null until setProductFocus is
     * called.
     */
    private String productFocus;


    public int getAccessoryId() {
        return accessoryId;
    }

    public void setAccessoryId(int accessoryId) {
        this.accessoryId = accessoryId;
    }

    public int getPtypeId() {
        return ptypeId;
    }

    public void setPtypeId(int ptypeId) {
        this.ptypeId = ptypeId;
    }

    public int getJewelryId() {
        return jewelryId;
    }

    public void setJewelryId(int jewelryId) {
        this.jewelryId = jewelryId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getSellerId() {
        return sellerId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public String getWdressName() {
        return wdressName;
    }

    public void setWdressName(String wdressName) {
        this.wdressName = wdressName;
    }

    public String getSellerShopName() {
        return sellerShopName;
    }

    public void setSellerShopName(String sellerShopName) {
        this.sellerShopName = sellerShopName;
    }
    /**
     * This pair and the four subImage pairs after it store the exact reference passed in, null
     * included, and return it unchanged.
     */
    public String getSubImageOne() {
        return subImageOne;
    }

    public void setSubImageOne(String subImageOne) {
        this.subImageOne = subImageOne;
    }

    public String getSubImageTwo() {
        return subImageTwo;
    }

    public void setSubImageTwo(String subImageTwo) {
        this.subImageTwo = subImageTwo;
    }

    public String getSubImageThree() {
        return subImageThree;
    }

    public void setSubImageThree(String subImageThree) {
        this.subImageThree = subImageThree;
    }

    public String getSubImageFour() {
        return subImageFour;
    }

    public void setSubImageFour(String subImageFour) {
        this.subImageFour = subImageFour;
    }

    public String getSubImageFive() {
        return subImageFive;
    }

    public void setSubImageFive(String subImageFive) {
        this.subImageFive = subImageFive;
    }

    public String getWsizeName() {
        return wsizeName;
    }

    public void setWsizeName(String wsizeName) {
        this.wsizeName = wsizeName;
    }

    /**
     * This pair opens eight identical accessor pairs, one for each ddemoImages slot from One to
     * Eight; none of them checks that the value is a well-formed address.
     */
    public String getDdemoImagesOne() {
        return ddemoImagesOne;
    }

    public void setDdemoImagesOne(String ddemoImagesOne) {
        this.ddemoImagesOne = ddemoImagesOne;
    }

    public String getDdemoImagesTwo() {
        return ddemoImagesTwo;
    }

    public void setDdemoImagesTwo(String ddemoImagesTwo) {
        this.ddemoImagesTwo = ddemoImagesTwo;
    }

    public String getDdemoImagesThree() {
        return ddemoImagesThree;
    }

    public void setDdemoImagesThree(String ddemoImagesThree) {
        this.ddemoImagesThree = ddemoImagesThree;
    }

    public String getDdemoImagesFour() {
        return ddemoImagesFour;
    }

    public void setDdemoImagesFour(String ddemoImagesFour) {
        this.ddemoImagesFour = ddemoImagesFour;
    }

    public String getDdemoImagesFive() {
        return ddemoImagesFive;
    }

    public void setDdemoImagesFive(String ddemoImagesFive) {
        this.ddemoImagesFive = ddemoImagesFive;
    }

    public String getDdemoImagesSix() {
        return ddemoImagesSix;
    }

    public void setDdemoImagesSix(String ddemoImagesSix) {
        this.ddemoImagesSix = ddemoImagesSix;
    }

    public String getDdemoImagesSeven() {
        return ddemoImagesSeven;
    }

    public void setDdemoImagesSeven(String ddemoImagesSeven) {
        this.ddemoImagesSeven = ddemoImagesSeven;
    }

    public String getDdemoImagesEight() {
        return ddemoImagesEight;
    }

    public void setDdemoImagesEight(String ddemoImagesEight) {
        this.ddemoImagesEight = ddemoImagesEight;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public String getWccolorName() {
        return wccolorName;
    }

    public void setWccolorName(String wccolorName) {
        this.wccolorName = wccolorName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getProductFocus() {
        return productFocus;
    }

    public void setProductFocus(String productFocus) {
        this.productFocus = productFocus;
    }
}
