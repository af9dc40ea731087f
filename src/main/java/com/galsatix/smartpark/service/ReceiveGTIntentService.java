/*
 * Turns push SDK callbacks into app-level messages. A new client id is saved to app preferences
 * and then handed on. Each transparent message payload is decoded once and sent to two consumers:
 * the application handler and the EventBus. The other callbacks are empty overrides, so online
 * state, command results and notification arrivals or clicks are ignored.
 */
package com.galsatix.smartpark.service;

import android.content.Context;
import android.os.Message;

import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.smartpark.base.GlobalApplication;
import com.galsatix.smartpark.event.ReceiveGTIntentDataEvent;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import de.greenrobot.event.EventBus;

import java.nio.charset.Charset;

/**
 * Receives Getui push callbacks: the client id is stored and handed to GlobalApplication's handler
 * (what 1); each message payload goes to the handler (what 0, msgCode/msgId JSON) and to open H5
 * pages through ReceiveGTIntentDataEvent.
 */
public class ReceiveGTIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // The id is saved first, so it is already in preferences when the handler message is sent.
        PreferencesUtils.putAppString(context, "PUSH_CLIENTID_FLAG", clientid);
        GlobalApplication.sendMessage(Message.obtain(null, 1, clientid));
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        // A message with no payload is dropped, so neither the handler nor the EventBus sees it.
        if (payload == null) {
            return;
        }
        // The payload bytes are decoded as UTF-8, and the same string object goes to both the
        // handler and the event.
        String data = new String(payload, Charset.forName("UTF-8"));
        GlobalApplication.sendMessage(Message.obtain(null, 0, data));
        EventBus.getDefault().post(new ReceiveGTIntentDataEvent(data));
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }
}
