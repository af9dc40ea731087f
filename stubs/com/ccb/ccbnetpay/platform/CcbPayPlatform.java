// Stand-in for CCB pay's CcbPayPlatform: builds a payment request (see Platform: it always answers unpaid).
package com.ccb.ccbnetpay.platform;

import android.app.Activity;

import com.ccb.ccbnetpay.message.CcbPayResultListener;

public class CcbPayPlatform extends Platform {
    public static class Builder {
        private final CcbPayPlatform mPlatform = new CcbPayPlatform();

        public Builder setActivity(Activity activity) {
            return this;
        }

        public Builder setListener(CcbPayResultListener listener) {
            mPlatform.mListener = listener;
            return this;
        }

        /**
         * The order params are ignored here; CCB's SDK builds the payment from them.
         */
        public Builder setParams(String params) {
            return this;
        }

        public Builder setPayStyle(PayStyle payStyle) {
            return this;
        }

        public Platform build() {
            return mPlatform;
        }
    }
}
