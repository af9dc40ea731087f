/*
 * Snapshot of one order's state: order id and type, parking type, withhold flag, current amount
 * and message, car and seat data, yes/no strings, and several times. Only orderId, parkingType,
 * currentTime and inTime have setters; every other field keeps its parsed or default value.
 */
package com.galsatix.smartpark.bean;

import com.galsatix.smartpark.enums.ParkingOrderType;

/** A current parking (or charging) order; amounts in fen, times as date-time text. */
public class ParkingStatusInfo {
    private String orderId;
    /**
     * Defaults to ROAD_PARKING, so an order whose data sets no type reads as a road order. There
     * is no setter.
     */
    private ParkingOrderType orderType = ParkingOrderType.ROAD_PARKING;
    private int parkingType;
    private int ifWithhold;
    /**
     * An int amount: an unset value reads as 0, the same as a zero charge.
     */
    private int currentamt;
    private String amtmsg;
    private String isAuth;
    private String carNo;
    private String parkName;
    private String carseatId;
    private String isSupportFindCar;
    private String iflockcar;
    private String outValidTime;
    /**
     * A long, so values beyond the int range fit; an unset value reads as 0.
     */
    private long intervalTimeStamp;
    private String currentTime;
    private String parkTime;
    private String inTime;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public ParkingOrderType getOrderType() {
        return orderType;
    }

    public int getParkingType() {
        return parkingType;
    }

    public void setParkingType(int parkingType) {
        this.parkingType = parkingType;
    }

    public int getIfWithhold() {
        return ifWithhold;
    }

    public int getCurrentamt() {
        return currentamt;
    }

    public String getAmtmsg() {
        return amtmsg;
    }

    public String getIsAuth() {
        return isAuth;
    }

    public String getCarNo() {
        return carNo;
    }

    public String getParkName() {
        return parkName;
    }

    public String getCarseatId() {
        return carseatId;
    }

    public String getIsSupportFindCar() {
        return isSupportFindCar;
    }

    public String getIflockcar() {
        return iflockcar;
    }

    public String getOutValidTime() {
        return outValidTime;
    }

    public long getIntervalTimeStamp() {
        return intervalTimeStamp;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    /**
     * Replacing currentTime leaves intervalTimeStamp unchanged, so the two can disagree until both
     * are refreshed.
     */
    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getParkTime() {
        return parkTime;
    }

    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }
}
