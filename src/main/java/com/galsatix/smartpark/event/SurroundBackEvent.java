package com.galsatix.smartpark.event;

/** Back from the surround map to the home tab. */
public class SurroundBackEvent {
    private boolean surroundBack;

    public SurroundBackEvent(boolean surroundBack) {
        this.surroundBack = surroundBack;
    }

    public boolean getSurroundBack() {
        return surroundBack;
    }
}
