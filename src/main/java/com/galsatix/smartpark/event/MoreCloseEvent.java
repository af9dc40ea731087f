package com.galsatix.smartpark.event;

/** H5 asks to switch to the tab with this index. */
public class MoreCloseEvent {
    private int tabIndex;

    public MoreCloseEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }
}
