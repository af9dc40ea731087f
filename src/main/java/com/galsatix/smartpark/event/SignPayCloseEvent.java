package com.galsatix.smartpark.event;

public class SignPayCloseEvent {
    private boolean isCloseSignPayActivity;

    public SignPayCloseEvent(boolean isCloseWebApp) {
        this.isCloseSignPayActivity = isCloseWebApp;
    }

    public boolean getSignPayClose() {
        return isCloseSignPayActivity;
    }
}
