// Stand-in for Getui's PushManager (the push service and its server are the vendor's): once initialized and a
// receiver is registered, the receiver gets the pid, a client id (generated once per install) and the online
// state; then each message the host sends through sendMessage(String).
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {
    private static final PushManager sInstance = new PushManager();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final List<byte[]> mPending = new ArrayList<>();
    private Context mContext;
    private Class<? extends GTIntentService> mServiceClass;
    private GTIntentService mService;

    public static PushManager getInstance() {
        return sInstance;
    }

    public synchronized void initialize(Context context) {
        process(context);
        mContext = context.getApplicationContext();
        connect();
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        process(context);
        if (serviceClass != mServiceClass) {
            mServiceClass = serviceClass;
            mService = null;
        }
        connect();
    }

    /** Host entry: a pass-through message from the push server (UTF-8 payload). Kept until push has started (returns false then). */
    public static boolean sendMessage(String payload) {
        synchronized (sInstance) {
            sInstance.mPending.add(payload.getBytes(Charset.forName("UTF-8")));
            sInstance.connect();
            return sInstance.mService != null;
        }
    }

    /** Another application object is another process: push has not started there yet. */
    private void process(Context context) {
        if (mContext != null && mContext != context.getApplicationContext()) {
            mContext = null;
            mService = null;
        }
    }

    private void connect() {
        if (mContext == null || mServiceClass == null) {
            return;
        }
        if (mService == null) {
            try {
                mService = mServiceClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            final GTIntentService service = mService;
            final String clientId = clientId();
            mMain.post(() -> {
                service.attach(mContext);
                service.onReceiveServicePid(mContext, Process.myPid());
                service.onReceiveClientId(mContext, clientId);
                service.onReceiveOnlineState(mContext, true);
            });
        }
        final GTIntentService service = mService;
        for (final byte[] payload : mPending) {
            mMain.post(() -> service.onReceiveMessageData(mContext, new GTTransmitMessage(payload)));
        }
        mPending.clear();
    }

    private String clientId() {
        SharedPreferences sp = mContext.getSharedPreferences("getui_push", Context.MODE_PRIVATE);
        String cid = sp.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", cid).apply();
        }
        return cid;
    }
}
