package com.galsatix.smartpark.event;

public class ReceiveGTIntentDataEvent {
    private String pushMsg;

    public ReceiveGTIntentDataEvent(String putshMsg) {
        this.pushMsg = putshMsg;
    }

    public String getPushMsg() {
        return pushMsg;
    }
}
