// Stand-in for CCB pay's Platform (a payment request): billing is not available here, every payment fails unpaid.
package com.ccb.ccbnetpay.platform;

import android.os.Handler;
import android.os.Looper;

import com.ccb.ccbnetpay.message.CcbPayResultListener;

public abstract class Platform {
    public enum PayStyle { APP_OR_H5_PAY }

    CcbPayResultListener mListener;

    public void pay() {
        final CcbPayResultListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailed("建行支付不可用，未支付"));
    }
}
