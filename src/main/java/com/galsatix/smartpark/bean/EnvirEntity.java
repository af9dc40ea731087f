/*
 * Immutable row for the environment list: a display name, the server URL it stands for, and
 * whether that URL matched the stored current one when the list was built.
 */
package com.galsatix.smartpark.bean;

/** A server environment in the debug environment list. */
public class EnvirEntity {
    private String envirName;
    private String envirUrl;
    /**
     * Fixed at construction; it does not change when another entry is picked.
     */
    private boolean selected;

    public EnvirEntity(String envirName, String envirUrl, boolean selected) {
        this.envirName = envirName;
        this.envirUrl = envirUrl;
        this.selected = selected;
    }

    public String getEnvirName() {
        return envirName;
    }

    public String getEnvirUrl() {
        return envirUrl;
    }

    public boolean isSelected() {
        return selected;
    }
}
