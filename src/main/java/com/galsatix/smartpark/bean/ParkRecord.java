/*
 * Read-only record of one parking session, with seven string fields and only getters. Amounts and
 * times stay as text and are never parsed here.
 */
package com.galsatix.smartpark.bean;

/** A parking record (Gson: field names are the JSON keys). */
public class ParkRecord {
    private String recordId;
    private String recordType;
    private String carNo;
    private String parkName;
    /**
     * The amount is a string, so the caller must parse it before formatting or summing.
     */
    private String orderAmount;
    private String startTime;
    private String systemTime;

    public String getRecordId() {
        return recordId;
    }

    public String getRecordType() {
        return recordType;
    }

    public String getCarNo() {
        return carNo;
    }

    public String getParkName() {
        return parkName;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getSystemTime() {
        return systemTime;
    }
}
