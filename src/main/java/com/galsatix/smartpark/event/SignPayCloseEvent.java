/*
 * Carries one boolean, set in the constructor and read back through getSignPayClose; with no
 * setter, it never changes afterwards.
 */
package com.galsatix.smartpark.event;

public class SignPayCloseEvent {
    private boolean isCloseSignPayActivity;

    public SignPayCloseEvent(boolean isCloseSignPayActivity) {
        this.isCloseSignPayActivity = isCloseSignPayActivity;
    }

    public boolean getSignPayClose() {
        return isCloseSignPayActivity;
    }
}
