/*
 * Base for fragments that wrap their layout in a shared frame with an optional title bar and a
 * bottom area, and that call show once for each created view. onCreateView builds the frame, runs
 * initView, initBaseData and initData, and then marks the view ready. After that, onResume and
 * setUserVisibleHint trigger show when the fragment is visible, or right away when lazy loading is
 * turned off.
 */
package com.galsatix.smartpark.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galsatix.smartpark.R;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected View mContentView;
    protected FrameLayout flContentBase;
    protected RelativeLayout llTitlebar;
    protected LayoutInflater mLayoutInflater;
    protected RelativeLayout rl_root;
    protected View mEmptyView, mErrorView;

    private boolean isLazyLoading = true;
    private boolean isInitTitleBar = false;
    protected boolean isOpenErrorView = false;
    protected boolean isOpenEmptyView = false;

    protected View viewTitleBar;
    private boolean isInit;
    private String prompt;
    protected boolean mIsFirstInit = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = initBaseView(inflater, container, savedInstanceState);
        // Holds the base root, so findContentViewById searches the title bar, the content frame
        // and the bottom area together.
        mContentView = v;
        initView(savedInstanceState);
        initBaseData(savedInstanceState);
        initData(savedInstanceState);
        // Set last, so a visibility change during the init calls cannot run show before initData
        // has finished.
        isInit = true;
        return v;
    }


    /**
     * 初始化公共View
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     */
    protected View initBaseView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        View mContentView = inflater.inflate(R.layout.fragment_base, null);
        // A new view has no title bar yet; the old bar stays with the old view.
        isInitTitleBar = false;
        viewTitleBar = null;
        flContentBase = (FrameLayout) mContentView.findViewById(R.id.fl_content_base);
        return mContentView;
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

    }

    /**
     * 设置是否懒加载：关闭时不等页面可见就显示数据
     *
     * @param b
     */
    protected void setLazyLoading(boolean b) {
        isLazyLoading = b;
    }


    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    /**
     * 添加自定义View
     *
     * @param layout
     */
    protected void setCustomView(int layout) {
        // Each call adds one more child to the content frame.
        View mCustomView = mLayoutInflater.inflate(layout, null);
        flContentBase.addView(mCustomView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected View findContentViewById(int id) {
        return mContentView.findViewById(id);
    }

    protected void setCustomTitleBar(int layout) {
        if (viewTitleBar == null) {
            viewTitleBar = mLayoutInflater.inflate(layout, null);
        }
        initTitleBar();
    }

    private void initTitleBar() {
        // Adds the bar at most once per created view, because initBaseView resets this flag.
        if (!isInitTitleBar) {
            llTitlebar = (RelativeLayout) findContentViewById(R.id.ll_titlebar);
            llTitlebar.addView(viewTitleBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            llTitlebar.setVisibility(View.VISIBLE);
            isInitTitleBar = true;
        }
    }

    protected void setCustomBottomView(int layout) {
        View llBottom = findContentViewById(R.id.ll_bottom);
        ((ViewGroup) llBottom).addView(mLayoutInflater.inflate(layout, null));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a hint that arrived before the view existed: showData did nothing then, so this
        // call runs show.
        if (getUserVisibleHint() || !isLazyLoading) {
            showData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser || !isLazyLoading) {
            showData();
        }
    }

    private void showData() {
        // Runs only once: show happens a single time after each onCreateView, even if the fragment
        // later becomes visible again.
        if (isInit) {
            isInit = false;
            show();
        }
    }

    /**
     * 页面数据显示
     */
    protected abstract void show();


    @Override
    public void onClick(View v) {
    }

}
