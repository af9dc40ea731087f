/*
 * Describes one title-bar menu entry requested by the H5 page: its label, its icon and the
 * callEvent name.
 */
package com.galsatix.smartpark.bean;

/** A title-bar menu entry set by the H5 page. */
public class WebviewMenuInfo {
    private String menuName;
    private String menuIcon;
    private String callEvent;

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public void setMenuIcon(String menuIcon) {
        this.menuIcon = menuIcon;
    }

    public String getCallEvent() {
        return callEvent;
    }

    /**
     * Stored as given; nothing here checks for null or empty.
     */
    public void setCallEvent(String callEvent) {
        this.callEvent = callEvent;
    }
}
