/*
 * Full-screen overtime tip popup that shows itself as soon as it is constructed, so callers only
 * need to create it. While it is showing, GlobalApplication.showTipOverTime stays false. A tap on
 * the OK button or anywhere on the layout dismisses it and sets the flag back to true.
 */
package com.galsatix.smartpark.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsatix.smartpark.R;
import com.galsatix.smartpark.base.GlobalApplication;

/**
 * Here Package for 泊位超时(PopupWindow)
 */
public class ParkingOverTimePopupWindow extends PopupWindow implements View.OnClickListener {

   
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private View rootView;
    private TextView mTvOkBtn;

    public ParkingOverTimePopupWindow(Context context) {
        this.mContext = context;

        mLayoutInflater = LayoutInflater.from(mContext);
        // Inflated without a parent, so the popup's size comes from the setWidth and setHeight
        // calls below.
        rootView = mLayoutInflater.inflate(R.layout.popup_overtime_tip, null);
        setContentView(rootView);

        // init ok button
        mTvOkBtn = (TextView) rootView.findViewById(R.id.tv_ok);
        mTvOkBtn.setOnClickListener(this);

        // 设置宽度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置高度
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置SelectPopupWindow弹出窗体可点击
        this.setBackgroundDrawable(new BitmapDrawable());

        // 设置SelectPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.anim_menu_bottombar);
        
        this.setClippingEnabled(false);
        this.setOutsideTouchable(false);
        // Not focusable, so the popup does not take key focus from the window beneath it.
        this.setFocusable(false);

        this.setContentView(rootView);

        // 点击任意位置关闭
        rootView.setOnClickListener(this);
        
		// Cleared before showing; onClick is the only place here that sets it back to true.
		GlobalApplication.showTipOverTime = false;
        showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


	@Override
	public void onClick(View v) {
		// Shared by the OK button and the root view, so either tap dismisses the popup and
		// restores the flag.
		this.dismiss();
		GlobalApplication.showTipOverTime = true;
	}

}
