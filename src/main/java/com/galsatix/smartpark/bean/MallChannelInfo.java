/*
 * Flat record that combines a channel's id and name with one goods entry's details. Every field
 * has a getter and setter, and nothing is checked or converted.
 */
package com.galsatix.smartpark.bean;

/** A mall goods entry inside a channel (headerId groups a channel's goods). */
public class MallChannelInfo {
    /**
     * An int key: entries that share a value belong together, and an unset value reads as 0, the
     * same as a real header 0.
     */
    private int headerId;
    private String channelId;
    private String channelName;
    private String goodsId;
    private String goodsName;
    private String goodsPicture;
    /**
     * The price is kept as text, so sorting or arithmetic needs a parse, and the caller must
     * handle an empty or malformed string.
     */
    private String sellingPrice;
    private String shopType;
    private String goodsLable;
    /**
     * Unlike the price, stock is an int. An unset stock reads as 0, the same as a real stock of
     * zero.
     */
    private int goodsStock;

    public int getHeaderId() {
        return headerId;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsPicture() {
        return goodsPicture;
    }

    public void setGoodsPicture(String goodsPicture) {
        this.goodsPicture = goodsPicture;
    }

    public String getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(String sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public String getShopType() {
        return shopType;
    }

    public void setShopType(String shopType) {
        this.shopType = shopType;
    }

    public String getGoodsLable() {
        return goodsLable;
    }

    public void setGoodsLable(String goodsLable) {
        this.goodsLable = goodsLable;
    }

    public int getGoodsStock() {
        return goodsStock;
    }

    public void setGoodsStock(int goodsStock) {
        this.goodsStock = goodsStock;
    }
}
