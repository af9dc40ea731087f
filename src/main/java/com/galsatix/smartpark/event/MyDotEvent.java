package com.galsatix.smartpark.event;

/** Shows (true) or clears the "me" red dot. */
public class MyDotEvent {
    private boolean myDot;

    public MyDotEvent(boolean myDot) {
        this.myDot = myDot;
    }

    public boolean getMyDot() {
        return myDot;
    }
}
