/*
 * Holds the user summary for the home and "me" pages: profile fields, the balance and several
 * counts, and a certification flag. Every field is plain state set and read through accessors;
 * nothing is derived, parsed or validated here.
 */
package com.galsatix.smartpark.bean;

/** The user summary shown on the home and "me" pages. */
public class UserPageInfo {
    private String nickName;
    private String userPhone;
    private String headPhoto;
    /**
     * The balance and every count are Strings kept as received, so any caller doing arithmetic
     * must parse them and deal with null or non-numeric text itself.
     */
    private String userBalance;
    private String couponCount;
    private String integralCount;
    private String msgUnReadCount;
    private String parkingCount;
    private String collectionCount;
    /**
     * Primitive boolean, so it starts false and stays false until setIsCerVerify sets it.
     */
    private boolean isCerVerify;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public String getUserBalance() {
        return userBalance;
    }

    public void setUserBalance(String userBalance) {
        this.userBalance = userBalance;
    }

    public String getCouponCount() {
        return couponCount;
    }

    public void setCouponCount(String couponCount) {
        this.couponCount = couponCount;
    }

    public String getIntegralCount() {
        return integralCount;
    }

    public void setIntegralCount(String integralCount) {
        this.integralCount = integralCount;
    }

    public String getMsgUnReadCount() {
        return msgUnReadCount;
    }

    public void setMsgUnReadCount(String msgUnReadCount) {
        this.msgUnReadCount = msgUnReadCount;
    }

    public String getParkingCount() {
        return parkingCount;
    }

    public String getCollectionCount() {
        return collectionCount;
    }

    public void setIsCerVerify(boolean isCerVerify) {
        this.isCerVerify = isCerVerify;
    }
}
