/*
 * Shows a full-window popup with three navigation choices and a close icon as soon as it is
 * constructed. Every click, whether on a choice, the close icon or the root view, goes to onClick.
 * onClick passes the tapped view to the OnItemClickListener if one is set and then dismisses the
 * popup. The listener can only be set after the constructor has already shown the window, and
 * callers tell the choices apart by the view's id.
 */
package com.galsatix.smartpark.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsatix.smartpark.R;
import com.galsatix.smartpark.util.NavigationBarUtils;

public class NavigationPopupWindow extends PopupWindow implements View.OnClickListener {

    private View rootView;

    private LayoutInflater mLayoutInflater;
    private Context mContext;

    private TextView mTvOpenBaiduNavigation;
    private TextView mTvOpenGaodeNavigation;
    private TextView mTvOpenTencentNavigation;
    private ImageView mImgCancel;
    private OnItemClickListener mListener;


    public interface OnItemClickListener {
        void setOnItemClick(View v);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public NavigationPopupWindow(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        //初始化根布局

        rootView = mLayoutInflater.inflate(R.layout.sheet_navigation, null);
        setContentView(rootView);
        //设置宽高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mTvOpenBaiduNavigation = (TextView) rootView.findViewById(R.id.tv_open_baidu_navigation);
        mTvOpenBaiduNavigation.setOnClickListener(this);
        mTvOpenGaodeNavigation = (TextView) rootView.findViewById(R.id.tv_open_gaode_navigation);
        mTvOpenGaodeNavigation.setOnClickListener(this);
        mTvOpenTencentNavigation = (TextView) rootView.findViewById(R.id.tv_open_tencent_navigation);
        mTvOpenTencentNavigation.setOnClickListener(this);
        mImgCancel = (ImageView) rootView.findViewById(R.id.img_navi_close);
        mImgCancel.setOnClickListener(this);

        //设置窗口大小
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

        // The next call replaces this drawable, so the greyBg color resource becomes the
        // background.
        setBackgroundDrawable(new BitmapDrawable());
        //设置背景颜色
        setBackgroundDrawable(context.getResources().getDrawable(R.color.greyBg));
        //点击窗口外侧不隐藏弹出窗
        setOutsideTouchable(false);

        //边缘支持
        setClippingEnabled(false);

        // With focus off, key events such as Back go to the window underneath instead of this
        // popup.
        setFocusable(false);

        // The root also reports clicks, so tapping the grey area around the choices passes
        // rootView to the listener and closes the popup.
        rootView.setOnClickListener(this);

        // Shown at bottom center and lifted by the height that
        // NavigationBarUtils.getBottomStatusHeight returns for this context.
        showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, NavigationBarUtils.getBottomStatusHeight(mContext));

    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.setOnItemClick(v);
        }
        // Runs after every click, whether or not a listener is set.
        dismiss();
    }
}
