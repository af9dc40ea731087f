// Stand-in for iFlytek MSC's SpeechRecognizer (cloud speech recognition needs libmsc.so and the vendor
// service): the "spoken" text is what the host supplies through supplyText(String) while listening.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static SpeechRecognizer sListening;
    private final Map<String, String> mParams = new HashMap<>();
    private RecognizerListener mListener;

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        if (listener != null) {
            sMain.post(() -> listener.onInit(ErrorCode.SUCCESS));
        }
        return new SpeechRecognizer();
    }

    /**
     * Every key is stored, but only asr_ptt changes anything here; MSC applies its parameters to
     * the session.
     */
    public boolean setParameter(String key, String value) {
        mParams.put(key, value);
        return true;
    }

    public int startListening(RecognizerListener listener) {
        mListener = listener;
        sListening = this;
        sMain.post(listener::onBeginOfSpeech);
        return ErrorCode.SUCCESS;
    }

    /**
     * Ends the session silently, with no onEndOfSpeech or onResult, whereas MSC still returns the
     * result for the speech recorded so far.
     */
    public void stopListening() {
        if (sListening == this) {
            sListening = null;
        }
    }

    public boolean destroy() {
        stopListening();
        mListener = null;
        return true;
    }

    /** Host entry: the user "said" text. Ends the listening session (onEndOfSpeech, onResult). False when nothing listens. */
    public static boolean supplyText(final String text) {
        final SpeechRecognizer recognizer = sListening;
        if (recognizer == null) {
            return false;
        }
        sListening = null;
        final RecognizerListener listener = recognizer.mListener;
        // "asr_ptt" = "0" asks for results without punctuation
        final String said = "0".equals(recognizer.mParams.get("asr_ptt")) ? text.replaceAll("\\p{P}", "") : text;
        sMain.post(() -> {
            listener.onEndOfSpeech();
            try {
                JSONObject word = new JSONObject().put("w", said);
                JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
                JSONObject result = new JSONObject().put("sn", 1).put("ls", true).put("ws", new JSONArray().put(ws));
                listener.onResult(new RecognizerResult(result.toString()), true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        return true;
    }
}
