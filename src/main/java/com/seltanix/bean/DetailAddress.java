/*
 * Holds one delivery address: an id, a status int, the consignee's name and phone, and two address
 * strings, as a serializable bean. OrderAddress extends it without adding fields, so every rule
 * here holds for order addresses too.
 */
package com.seltanix.bean;

import java.io.Serializable;

/**
 * A delivery address; status 1 is the default one.
 */
public class DetailAddress implements Serializable {
    private int placeOrderId;
    /**
     * Any int is accepted; nothing in this class keeps a single address at status 1, that is left
     * to whoever sets it.
     */
    private int status;
    private String consigneeName;
    /**
     * The phone is kept as a String, so leading zeros and a plus sign survive.
     */
    private String cellPhone;
    private String receivingAddress;
    private String detailAddress;

    public int getPlaceOrderId() {
        return placeOrderId;
    }

    public void setPlaceOrderId(int placeOrderId) {
        this.placeOrderId = placeOrderId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public void setConsigneeName(String consigneeName) {
        this.consigneeName = consigneeName;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getReceivingAddress() {
        return receivingAddress;
    }

    public void setReceivingAddress(String receivingAddress) {
        this.receivingAddress = receivingAddress;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }
}
