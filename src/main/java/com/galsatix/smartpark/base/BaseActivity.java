/*
 * Base for portrait screens that wraps each subclass layout in a shared frame with an optional
 * title bar, a content area and a bottom area. onCreate sets up the frame, calls the subclass
 * initView, styles the status bar, stores the application object and then calls initData.
 * Subclasses fill the frame through setCustomView, setCustomTitle or setCustomTitleBar, and
 * setCustomBottomView. Title bar clicks on registered views go through onClick to doBack or
 * titleBarDoMore. The viewTitleBar and isInitTitleBar fields together make sure the title bar is
 * inflated and attached only once.
 */
package com.galsatix.smartpark.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatix.jsjklibrary.utils.PreferencesUtils;
import com.galsatix.jsjklibrary.utils.StatusBarUtil;
import com.galsatix.smartpark.R;

public abstract class BaseActivity extends Activity implements View.OnClickListener {


    /**
     * Set only by setCustomView and null until then, so findContentViewById cannot be used before
     * that call.
     */
    protected View mContentView;
    protected LayoutInflater mLayoutInflater;
    protected FrameLayout flContentBase;
    protected LinearLayout mBottomLayout;
    protected boolean isSetTitle = false;
    protected ImageView mIvBack;
    protected ImageView mIvMore, mIvImageMore;
    protected View flTitleMore, flTitleTxtImageMore;
    protected TextView mTvMore, mTvTextMore;
    protected View viewTitleBar;
    protected RelativeLayout llTitlebar;
    /**
     * Still null while initView runs, because it is assigned in initBaseData, which runs
     * afterwards.
     */
    protected GlobalApplication mContext;
    /**
     * Makes initTitleBar add the bar view to its container at most once per activity.
     */
    private boolean isInitTitleBar = false;
    public boolean mIsInit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The base layout and the inflater must exist before initView, because subclasses call
        // setCustomView and the title helpers from there.
        initBaseView(savedInstanceState);
        initView(savedInstanceState);
        // Must run after setContentView, because it reads the first child of the content root,
        // which is the base layout's root.
        setStatusBar();
        initBaseData(savedInstanceState);
        initData(savedInstanceState);
    }

    /**
     * 设置状态栏
     */
    protected void setStatusBar(){
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        // Makes that root leave room for the status bar once the bar has been made transparent.
        ViewCompat.setFitsSystemWindows(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), true);
    }

    /**
     * 初始化公共View
     *
     * @param savedInstanceState
     */
    protected void initBaseView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_base);
        flContentBase = (FrameLayout) findViewById(R.id.fl_content_base);
        mLayoutInflater = getLayoutInflater();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    protected void setContentVisiable(boolean isVisiable) {
        if (flContentBase == null) {
            return;
        }
        flContentBase.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
    }

    /**
     * 初始化公共数据
     *
     * @param savedInstanceState
     */
    protected void initBaseData(Bundle savedInstanceState) {
        mContext = (GlobalApplication) this.getApplicationContext();
    }


    /**
     * 添加自定义View
     *
     * @param layout
     */
    protected void setCustomView(int layout) {
        // Inflated without a parent, so the MATCH_PARENT params passed to addView set its size;
        // each call adds one more child to the frame.
        mContentView = mLayoutInflater.inflate(layout, null);
        flContentBase.addView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /**
     * 在父类中添加自定义标题栏
     *
     * @param layout
     */
    protected void setCustomTitleBar(int layout) {
        // If a bar was already inflated, for example by setCustomTitle, the layout passed here is
        // ignored.
        if (viewTitleBar == null) {
            viewTitleBar = mLayoutInflater.inflate(layout, null);
        }
        initTitleBar();
    }

    private void initTitleBar() {
        // Finds the back button inside the detached bar view, but finds the container through the
        // activity's own layout.
        if (!isInitTitleBar) {
            mIvBack = (ImageView) viewTitleBar.findViewById(R.id.iv_back);
            if (null != mIvBack) {
                mIvBack.setOnClickListener(this);
            }
            llTitlebar = (RelativeLayout) findViewById(R.id.ll_titlebar);
            llTitlebar.addView(viewTitleBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            llTitlebar.setVisibility(View.VISIBLE);
            isInitTitleBar = true;
        }
    }

    /**
     * 在父类中自定义标题
     */
    protected void setCustomTitle(String title) {
        isSetTitle = true;
        // Uses the default title bar layout when none exists yet; whichever bar is used must
        // contain tv_title for the text to be set.
        if (viewTitleBar == null) {
            viewTitleBar = mLayoutInflater.inflate(R.layout.view_titlebar, null);
        }
        initTitleBar();
        TextView tv = (TextView) viewTitleBar.findViewById(R.id.tv_title);
        tv.setText(title);
    }

    /**
     * 在父类中自定义标题
     */
    protected void setCustomTitle(int title) {
        isSetTitle = true;
        if (viewTitleBar == null) {
            viewTitleBar = mLayoutInflater.inflate(R.layout.view_titlebar, null);
        }
        initTitleBar();
        TextView tv = (TextView) viewTitleBar.findViewById(R.id.tv_title);
        tv.setText(title);
    }

    protected void setCustomBottomView(int layout) {
        // Looks up the bottom container on every call, so repeated calls keep appending views to
        // it.
        LinearLayout mBottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        View mBottomView = mLayoutInflater.inflate(layout, null);
        mBottomLayout.addView(mBottomView);
    }

    protected void setCustomTitleBockgroudColor(int colorId) {
        // Only inflates the bar and does not attach it; it appears once setCustomTitle or
        // setCustomTitleBar runs. The value goes straight to setBackgroundColor, so it must be a
        // color value rather than a resource id.
        if (viewTitleBar == null) {
            viewTitleBar = mLayoutInflater.inflate(R.layout.view_titlebar, null);
        }
        RelativeLayout layout = (RelativeLayout) viewTitleBar.findViewById(R
                .id.rlayout_common_title);
        layout.setBackgroundColor(colorId);
    }

    protected View findContentViewById(int id) {
        return mContentView.findViewById(id);
    }


    /**
     * 标题栏点击：{@link R.id#iv_back} 为返回，其余为更多操作
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only views this class registered as listeners arrive here; for the back button, the soft
        // keyboard is hidden after doBack, using the decor view's window token.
        int id = v.getId();
        if (id == R.id.iv_back) {
            doBack();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // 隐藏软键盘
            imm.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getWindowToken(), 0);
        } else if (id == R.id.iv_more) {
            /* do more */
            titleBarDoMore(v);
        }else if(id == R.id.tv_more){
            titleBarDoMore(v);
        }else if(id == R.id.fl_title_text_image_more){
            titleBarDoMore(v);
        }
    }


    protected void setCustomTxtDoMore(int stringId) {
        // These views are looked up through the activity, so the title bar must already be
        // attached by setCustomTitle or setCustomTitleBar.
        flTitleMore = findViewById(R.id.fl_title_more);
        mTvMore = (TextView) findViewById(R.id.tv_more);
        mTvMore.setOnClickListener(this);
        mTvMore.setText(stringId);
        mTvMore.setVisibility(View.VISIBLE);
    }

    protected void setCustomTxtDoMore(String str) {
        flTitleMore = findViewById(R.id.fl_title_more);
        mTvMore = (TextView) findViewById(R.id.tv_more);
        mTvMore.setOnClickListener(this);
        mTvMore.setText(str);
        mTvMore.setVisibility(View.VISIBLE);
    }

    protected void setCustomTxtImageDoMore(String str,int resId) {
        flTitleTxtImageMore = findViewById(R.id.fl_title_text_image_more);
        mTvTextMore = (TextView) findViewById(R.id.tv_text_more);
        mIvImageMore = (ImageView) findViewById(R.id.iv_image_more);
        flTitleTxtImageMore.setOnClickListener(this);
        mTvTextMore.setText(str);
        mIvImageMore.setImageResource(resId);
        flTitleTxtImageMore.setVisibility(View.VISIBLE);
        mTvTextMore.setVisibility(View.VISIBLE);
        mIvImageMore.setVisibility(View.VISIBLE);
    }

    /**
     * 自定义图片添加更多
     * @param resId
     */
    protected void setCustomImgDoMore(int resId) {
        flTitleMore = findViewById(R.id.fl_title_more);
        mIvMore = (ImageView) findViewById(R.id.iv_more);
        mIvMore.setOnClickListener(this);
        mIvMore.setImageResource(resId);
        mIvMore.setVisibility(View.VISIBLE);
    }

    protected void setCustomImgDoMoreVisible(boolean isVisiable) {
        // Looks up and registers the image only on first use, so visibility can be toggled without
        // calling setCustomImgDoMore first.
        if(mIvMore == null){
            flTitleMore = findViewById(R.id.fl_title_more);
            mIvMore = (ImageView) findViewById(R.id.iv_more);
            mIvMore.setOnClickListener(this);
        }
        mIvMore.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
    }

    /**
     * 自定义返回键
     * @param resId
     */
    protected void setCustomImgBack(int resId) {
        flTitleMore = findViewById(R.id.fl_title_more);
        mIvMore = (ImageView) findViewById(R.id.iv_back);
        mIvMore.setImageResource(resId);
    }


    /**
     * Empty by default; subclasses override it to handle the text, image or text-and-image more
     * areas.
     */
    protected void titleBarDoMore(View view) {

    }


    /**
     * 返回动作 {@link R.id#iv_back}
     */
    protected void doBack() {
        // Subclasses may override this; onClick still hides the keyboard afterwards.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stores false under this key whenever any subclass activity is destroyed.
        PreferencesUtils.putAppBoolean(this,"NEW_YEAR_RED_ENVELOPES_STATUS",false);
    }
}
