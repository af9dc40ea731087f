/*
 * Gives subclasses a shared screen frame with a content slot (fl_content_base) and a title slot
 * (ll_titlebar), which they fill by calling setCustomView and setCustomTitleBar from initView.
 * Both setters use the frame views found in initBaseView, so they only work after it has run, and
 * setStatusBar reads the frame root it installed. The class is its own click listener: the title
 * bar's back icon leaves the screen through the overridable doBack and then closes the soft
 * keyboard.
 */
package com.galsatix.jsjklibrary.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.galsatix.jsjklibrary.utils.StatusBarUtil;
import com.galsatix.smartpark.R;

/**
 * Base screen on the activity_base frame: onCreate runs
 * initBaseView -> initView -> setStatusBar -> initBaseData -> initData.
 */
public abstract class BaseJSJKActivity extends Activity implements View.OnClickListener {

    /**
     * Null until setCustomView runs; after several calls it holds the last inflated layout, while
     * every earlier one stays in the frame.
     */
    protected View mContentView;
    private ViewGroup mFlContentBase;
    /**
     * showTitleBar and hideTitleBar only toggle this slot's visibility; the bar inside it is kept.
     */
    private ViewGroup mLlTitlebar;
    /**
     * Set by the first setCustomTitleBar call; once it is non-null, later calls skip inflation.
     */
    private View mTitleBarView;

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
        mLlTitlebar = (ViewGroup) findViewById(R.id.ll_titlebar);
    }

    protected void initBaseData(Bundle savedInstanceState) {
    }

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    /** Transparent status bar with dark icons; the frame root keeps clear of it. */
    protected void setStatusBar() {
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        // Pads the activity_base root clear of the status bar that transparencyBar lets content
        // draw under; getChildAt(0) is that root only because initBaseView set it as content
        // earlier.
        ViewCompat.setFitsSystemWindows(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), true);
    }

    /** Inflates the layout into the content frame; it becomes mContentView. */
    protected void setCustomView(int layout) {
        // Passing the frame as parent lets the inflater read the layout root's attributes; addView
        // then sets its size to MATCH_PARENT in both directions.
        mContentView = getLayoutInflater().inflate(layout, mFlContentBase, false);
        mFlContentBase.addView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Puts a title bar layout into the title slot (once) and shows it. */
    protected void setCustomTitleBar(int layout) {
        // A second call with another layout does not swap the bar; it only shows the one already
        // there.
        if (mTitleBarView == null) {
            mTitleBarView = getLayoutInflater().inflate(layout, mLlTitlebar, false);
            mLlTitlebar.addView(mTitleBarView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            View back = mTitleBarView.findViewById(R.id.iv_back);
            // Title bars without an iv_back view get no back handling.
            if (back != null) {
                back.setOnClickListener(this);
            }
        }
        showTitleBar();
    }

    protected void showTitleBar() {
        mLlTitlebar.setVisibility(View.VISIBLE);
    }

    protected void hideTitleBar() {
        mLlTitlebar.setVisibility(View.GONE);
    }

    /** iv_back goes back and hides the soft keyboard. */
    @Override
    public void onClick(View v) {
        // Subclasses that override onClick keep this back handling only if they call super.
        if (v.getId() == R.id.iv_back) {
            doBack();
            // The keyboard is hidden after doBack returns, using the decor view's window token.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        }
    }

    /**
     * Override this to change what the back icon does; onClick still hides the keyboard
     * afterwards.
     */
    protected void doBack() {
        finish();
    }
}
