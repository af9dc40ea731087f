/*
 * Holds one push message string, set in the constructor and read back only through getPushMsg.
 */
package com.galsatix.smartpark.event;

public class ReceiveGTIntentDataEvent {
    private String pushMsg;

    public ReceiveGTIntentDataEvent(String pushMsg) {
        this.pushMsg = pushMsg;
    }

    public String getPushMsg() {
        return pushMsg;
    }
}
