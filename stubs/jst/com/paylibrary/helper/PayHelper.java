// Stand-in for the in-house pay module's PayHelper (payment channels are outside services): billing is not
// available here, every charge answers "fail" (not paid) to the activity's PayResultCallBack.
package jst.com.paylibrary.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import jst.com.paylibrary.callback.PayResultCallBack;

public class PayHelper {
    private static final String RESULT_FAIL = "fail";
    private final Activity mActivity;

    public PayHelper(Activity activity) {
        mActivity = activity;
    }

    public void doPay(String chargeJson) {
        new Handler(Looper.getMainLooper()).post(() -> ((PayResultCallBack) mActivity).payResult(RESULT_FAIL));
    }
}
