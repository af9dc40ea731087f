package com.galsatix.smartpark.event;

/** Hide the bottom tabs while the surround list is open. */
public class SurroundTabGoneEvent {
    private boolean surroundTabGone;

    public SurroundTabGoneEvent(boolean surroundTabGone) {
        this.surroundTabGone = surroundTabGone;
    }

    public boolean getSurroundTabGone() {
        return surroundTabGone;
    }
}
