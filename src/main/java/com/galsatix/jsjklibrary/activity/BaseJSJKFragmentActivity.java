/*
 * Uses the same frame and start-up order as the plain activity base, but hosts support fragments
 * and has no title bar handling. Every hook has an empty default, so a subclass overrides only the
 * ones it needs. setCustomView must come after initBaseView has found the content frame.
 */
package com.galsatix.jsjklibrary.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

import com.galsatix.jsjklibrary.utils.StatusBarUtil;
import com.galsatix.smartpark.R;

/**
 * Base fragment host on the activity_base frame, same lifecycle as BaseJSJKActivity:
 * initBaseView -> initView -> setStatusBar -> initBaseData -> initData.
 */
public abstract class BaseJSJKFragmentActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Found in initBaseView; setCustomView adds layouts to it.
     */
    private ViewGroup mFlContentBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBaseView(savedInstanceState);
        initView(savedInstanceState);
        setStatusBar();
        initBaseData(savedInstanceState);
        initData(savedInstanceState);
    }

    protected void initBaseView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_base);
        mFlContentBase = (ViewGroup) findViewById(R.id.fl_content_base);
    }

    protected void initView(Bundle savedInstanceState) {
    }

    protected void initBaseData(Bundle savedInstanceState) {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void setStatusBar() {
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        // getChildAt(0) is the activity_base root set by initBaseView; the flag pads it clear of
        // the transparent status bar.
        ViewCompat.setFitsSystemWindows(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), true);
    }

    /** Inflates the layout into the content frame. */
    protected void setCustomView(int layout) {
        // Unlike the plain activity base, this class does not keep the inflated view; callers find
        // their views through findViewById.
        View view = getLayoutInflater().inflate(layout, mFlContentBase, false);
        mFlContentBase.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onClick(View v) {
    }
}
