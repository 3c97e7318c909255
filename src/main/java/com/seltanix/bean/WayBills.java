/*
 * Holds one trace scan's site, date and description as three plain strings; the date is never
 * parsed here, so sorting or comparing scans by time is left to the caller.
 */
package com.seltanix.bean;

import java.io.Serializable;

/**
 * One scan of a waybill trace.
 */
public class WayBills implements Serializable {
    private String scanSite;
    private String scanDate;
    private String desc;

    public String getScanSite() {
        return scanSite;
    }

    public void setScanSite(String scanSite) {
        this.scanSite = scanSite;
    }

    public String getScanDate() {
        return scanDate;
    }

    public void setScanDate(String scanDate) {
        this.scanDate = scanDate;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
