/*
 * Receives a broadcast, reads one string extra as a JSON object and pulls out its integer "type".
 * The switch has only a default case, so no type value leads to any work.
 */
package com.galsatix.smartpark.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义广播
 */
public class JsCmdBroadcast extends BroadcastReceiver {
    public JsCmdBroadcast() {
        super();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String stringExtra = intent.getStringExtra("");
        try {
            JSONObject jsonObject = new JSONObject(stringExtra);
            // getInt throws JSONException when "type" is absent or not numeric, which ends in the
            // catch below.
            int type = jsonObject.getInt("type");
            switch (type) {
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
