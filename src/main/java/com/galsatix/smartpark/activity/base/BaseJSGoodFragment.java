/*
 * Base fragment that stores the hosting activity's application object, cast to GlobalApplication,
 * in mContext during initBaseData for subclasses to use.
 */
package com.galsatix.smartpark.activity.base;

import android.os.Bundle;

import com.galsatix.jsjklibrary.activity.BaseJSJKFragment;
import com.galsatix.smartpark.base.GlobalApplication;

public abstract class BaseJSGoodFragment extends BaseJSJKFragment {
    protected GlobalApplication mContext;

    @Override
    protected void initBaseData(Bundle savedInstanceState) {
        super.initBaseData(savedInstanceState);
        mContext = (GlobalApplication) getActivity().getApplicationContext();
    }
}
