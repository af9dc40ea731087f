/*
 * Plain holder for one news item: id, title, time and picture, all kept as strings, each with a
 * getter and setter, and with no parsing or checks.
 */
package com.galsatix.smartpark.bean;

/** A home news item. */
public class MainNewsInfo {
    private String newsId;
    private String newsName;
    /**
     * The time is text and is never parsed here, so any format passes through unchanged.
     */
    private String newsTime;
    private String newsPicture;

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getNewsName() {
        return newsName;
    }

    public void setNewsName(String newsName) {
        this.newsName = newsName;
    }

    public String getNewsTime() {
        return newsTime;
    }

    public void setNewsTime(String newsTime) {
        this.newsTime = newsTime;
    }

    public String getNewsPicture() {
        return newsPicture;
    }

    public void setNewsPicture(String newsPicture) {
        this.newsPicture = newsPicture;
    }
}
