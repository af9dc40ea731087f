// Stand-in for iFlytek MSC's RecognizerResult: the recognised text as MSC's JSON ({"ws":[{"cw":[{"w":...}]}]}).
package com.iflytek.cloud;

public class RecognizerResult {
    private final String mResult;

    public RecognizerResult(String result) {
        mResult = result;
    }

    public String getResultString() {
        return mResult;
    }
}
