/*
 * Serializable bean for one user's profile data: three int ids, a nickname and an image String,
 * and String fields named mySex, myBirth, man, woman, luggage, jewelry and upload. Every value is
 * stored as given; myBirth is a String, so no date parsing or validation happens here. Ids read 0
 * and Strings read null until set.
 */
package com.seltanix.bean;

import java.io.Serializable;

public class PersonData implements Serializable {
    /**
     * likePtypeId is an int, like the ptypeId fields in Product and GoodsDetail, so matching
     * against them is a plain int comparison.
     */
    private int myDataId,likePtypeId,userId;
    /**
     * Every field in this group is a String, including man, woman, luggage and jewelry, so
     * whatever they carry is text that callers must interpret.
     */
    private String mySex,myBirth,man,woman,luggage,jewelry,
            upload;
    private String myNickname,myImages;

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    public int getMyDataId() {
        return myDataId;
    }

    public void setMyDataId(int myDataId) {
        this.myDataId = myDataId;
    }

    public int getLikePtypeId() {
        return likePtypeId;
    }

    public void setLikePtypeId(int likePtypeId) {
        this.likePtypeId = likePtypeId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMyImages() {
        return myImages;
    }

    public void setMyImages(String myImages) {
        this.myImages = myImages;
    }

    public String getMyNickname() {
        return myNickname;
    }

    public void setMyNickname(String myNickname) {
        this.myNickname = myNickname;
    }

    public String getMySex() {
        return mySex;
    }

    public void setMySex(String mySex) {
        this.mySex = mySex;
    }

    public String getMyBirth() {
        return myBirth;
    }

    public void setMyBirth(String myBirth) {
        this.myBirth = myBirth;
    }

    public String getMan() {
        return man;
    }

    public void setMan(String man) {
        this.man = man;
    }

    public String getWoman() {
        return woman;
    }

    public void setWoman(String woman) {
        this.woman = woman;
    }

    public String getLuggage() {
        return luggage;
    }

    public void setLuggage(String luggage) {
        this.luggage = luggage;
    }

    public String getJewelry() {
        return jewelry;
    }

    public void setJewelry(String jewelry) {
        this.jewelry = jewelry;
    }
}
