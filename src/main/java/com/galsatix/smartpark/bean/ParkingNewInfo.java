/*
 * Holds one car park's details as parsed fields: identity and billing ids, location both as a gps
 * string and as boxed coordinates, space and charging-pile counts, fee and free-time text, yes/no
 * flags and a label list. Most fields are read-only. Only gps, the two space counts, ifFav and the
 * list index have setters, so only those can change after parsing.
 */
package com.galsatix.smartpark.bean;

import java.util.List;

/** A car park from queryParkListBeanList (Gson: field names are the JSON keys). */
public class ParkingNewInfo {
    private String parkNo;
    private String parkName;
    private String address;
    private String parkType;
    private String parkAreaId;
    private String billRuleId;
    /**
     * gps is text kept apart from the numeric parkLatitude and parkLongtitude. setGps changes only
     * the text and leaves the Doubles as parsed.
     */
    private String gps;
    /**
     * Boxed: the coordinates are null when the data lacks them, so unboxing them without a check
     * throws NullPointerException.
     */
    private Double parkLatitude;
    private Double parkLongtitude;
    private String range;
    /**
     * Space counts are strings, so comparing or subtracting them needs a parse, and a blank value
     * must be handled first.
     */
    private String totalSpaceNum;
    private String balanceSpaceNum;
    private String freeTime;
    private String firstRoundFee;
    /**
     * The if* flags are strings and are compared as text; nothing here maps them to booleans.
     */
    private String ifFav;
    private String ifHold;
    private String ifMonth;
    private String ifBook;
    private String ifRecommend;
    private String totalChargingPile;
    private String freeChargingPile;
    /**
     * Null when the data has no labels, so callers must check before iterating.
     */
    private List<String> labelList;
    /** Position in the caller's list, set after parsing. */
    private int parkInListIndex;

    public String getParkNo() {
        return parkNo;
    }

    public String getParkName() {
        return parkName;
    }

    public String getAddress() {
        return address;
    }

    public String getParkType() {
        return parkType;
    }

    public String getParkAreaId() {
        return parkAreaId;
    }

    public String getBillRuleId() {
        return billRuleId;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public Double getParkLatitude() {
        return parkLatitude;
    }

    public Double getParkLongtitude() {
        return parkLongtitude;
    }

    public String getRange() {
        return range;
    }

    public String getTotalSpaceNum() {
        return totalSpaceNum;
    }

    public void setTotalSpaceNum(String totalSpaceNum) {
        this.totalSpaceNum = totalSpaceNum;
    }

    public String getBalanceSpaceNum() {
        return balanceSpaceNum;
    }

    public void setBalanceSpaceNum(String balanceSpaceNum) {
        this.balanceSpaceNum = balanceSpaceNum;
    }

    public String getFreeTime() {
        return freeTime;
    }

    public String getFirstRoundFee() {
        return firstRoundFee;
    }

    public String getIfFav() {
        return ifFav;
    }

    public void setIfFav(String ifFav) {
        this.ifFav = ifFav;
    }

    public String getIfHold() {
        return ifHold;
    }

    public String getIfMonth() {
        return ifMonth;
    }

    public String getIfBook() {
        return ifBook;
    }

    public String getIfRecommend() {
        return ifRecommend;
    }

    public String getTotalChargingPile() {
        return totalChargingPile;
    }

    public String getFreeChargingPile() {
        return freeChargingPile;
    }

    public List<String> getLabelList() {
        return labelList;
    }

    public int getParkInListIndex() {
        return parkInListIndex;
    }

    /**
     * Stored as given. The index only makes sense for the list it was set against and goes stale
     * if that list is reordered or filtered.
     */
    public void setParkInListIndex(int parkInListIndex) {
        this.parkInListIndex = parkInListIndex;
    }
}
