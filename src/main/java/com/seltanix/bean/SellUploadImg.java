/*
 * Holds an upload reply as two strings, the upload state and the images path, with no parsing, so
 * a missing field reads null.
 */
package com.seltanix.bean;

import java.io.Serializable;

/**
 * The reply of an image upload.
 */
public class SellUploadImg implements Serializable {
    private String upload;
    private String imagesPath;

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    public String getImagesPath() {
        return imagesPath;
    }

    public void setImagesPath(String imagesPath) {
        this.imagesPath = imagesPath;
    }
}
