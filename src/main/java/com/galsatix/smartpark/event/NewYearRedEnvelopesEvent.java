package com.galsatix.smartpark.event;

/** Push 40001: start the red-envelope meteor effect. */
public class NewYearRedEnvelopesEvent {
    private boolean start;

    public NewYearRedEnvelopesEvent(boolean start) {
        this.start = start;
    }
}
