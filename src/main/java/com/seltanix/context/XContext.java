package com.seltanix.context;

/**
 * Server addresses built from parameters.
 */
public class XContext {
    private static final String HOST = "http://www.shop.example/";

    /**
     * Product detail, the parameters in the order the detail screens read a url by position.
     */
    public static String getWomenDressDetails(int productId, int ptypeId, int clothingId, String productNo) {
        return HOST + "product/queryPartProduct?productId=" + productId + "&ptypeId=" + ptypeId
                + "&clothingId=" + clothingId + "&productNo=" + productNo;
    }

    public static String getWomenDressDetails(int productId, int ptypeId, int clothingId, String productNo, int accessoryId) {
        return HOST + "product/queryPartProduct?productId=" + productId + "&ptypeId=" + ptypeId
                + "&accessoryId=" + accessoryId + "&clothingId=" + clothingId + "&productNo=" + productNo;
    }
}
