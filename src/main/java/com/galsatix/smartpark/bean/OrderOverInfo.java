/*
 * LitePal row that holds a token, an order id and a flag. Only orderId can be read back through
 * this class; saving and querying come from DataSupport.
 */
package com.galsatix.smartpark.bean;

import org.litepal.crud.DataSupport;

/** LitePal table of parking orders whose overtime was already announced. */
public class OrderOverInfo extends DataSupport {
    private String token;
    private String orderId;
    private boolean isShowAlert;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setIsShowAlert(boolean isShowAlert) {
        this.isShowAlert = isShowAlert;
    }
}
