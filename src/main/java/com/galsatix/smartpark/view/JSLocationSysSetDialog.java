/*
 * Builds a dialog from its own layout, in which the title text and style, two buttons and an
 * optional extra view can be changed. The Builder only stores values, and the int overloads
 * resolve string resources as soon as they are called. create() inflates the layout and sizes the
 * window to 80% of the display width. It then applies each value that was set and leaves the
 * layout's defaults for the rest. Button clicks are passed to DialogInterface listeners together
 * with the dialog and the matching button constant.
 */
package com.galsatix.smartpark.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsatix.smartpark.R;

/**
 * 定位系统没有开启的dialog
 */

public class JSLocationSysSetDialog extends Dialog implements DialogInterface {

    public JSLocationSysSetDialog(Context context) {
        super(context);
    }

    public JSLocationSysSetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Setters return this for chaining, except the cancel and dismiss listener setters and
     * setPositiveBtnText, which return void and so end a chain.
     */
    public static class Builder {
        private Context mContext;
        private String mDialogTitle; // dialog的tittle
        private String mDialogPrompte; // dialog的promte
        private int mDialogIcon; // dialog的图标
        private String mPositiveBtnText;
        private String mNegativeBtnText;
        private OnClickListener mPositiveBtnListener;
        private OnClickListener mNegativeBtnListener;
        private OnClickListener mNetrualBtnListener;
        /**
         * Extra view placed inside the layout's dialog_content container when create() runs.
         */
        private View contentView;
        /**
         * Title color and size use 0 as "not set", so create() applies only nonzero values; the
         * size is read as sp.
         */
        private int mTitleColor;
        private int mTitleSize;
        private String clickText;

        private OnCancelListener mCancelListener;
        private OnDismissListener mDismissListener;
        private int positiveBtnColor;
        private int negativeBtnColor;
        /**
         * Assigned by each create() to the positive button of the dialog it builds, so a later
         * create() replaces it.
         */
        Button positiveBtn;

        private String dialogWarning;
        private View.OnClickListener onClickListener;
        /**
         * Only false changes the dialog; true leaves Dialog's defaults in place.
         */
        private Boolean isCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * 设置dialog的布局
         *
         * @param v 如果这个view层级有多个，需要外层包一个LinearLayout
         * @return
         */
        public Builder setContentView(View v) {
            contentView = v;
            return this;
        }

        /**
         * 设置图标
         *
         * @param imageID
         * @return
         */
        public Builder setIcon(int imageID) {

            mDialogIcon = imageID;
            return this;
        }

        /**
         * 设置标题
         *
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            mDialogTitle = title;
            return this;
        }

        public Builder setTitleColor(int color) {
            mTitleColor = color;
            return this;
        }

        public Builder setTitleSize(int size) {
            mTitleSize = size;
            return this;
        }

        public Builder setClickText(String clickText) {
            this.clickText = clickText;
            return this;
        }

        /**
         * 设置预警
         *
         * @param promote
         * @return
         */
        public Builder setPromote(String promote) {
            mDialogPrompte = promote;
            return this;
        }

        public Builder setPromote(int promote) {
            // Resolves the resource at call time, so mContext must already be usable; the same
            // holds for every int overload in this builder.
            mDialogPrompte = mContext.getString(promote);
            return this;
        }

        public String getDialogWarning() {
            return dialogWarning;
        }

        /**
         * 设置dialog预警
         *
         * @param dialogWarning
         * @return
         */
        public Builder setDialogWarning(String dialogWarning) {
            this.dialogWarning = dialogWarning;
            return this;
        }

        /**
         * 设置dialog预警
         *
         * @param dialogWarning
         * @return
         */
        public Builder setDialogWarning(int dialogWarning) {
            this.dialogWarning = mContext.getString(dialogWarning);
            return this;
        }


        /**
         * 设置标题
         *
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            mDialogTitle = mContext.getString(title);
            return this;
        }


        /**
         * 设置预警文本点击事件
         *
         * @param onClickListener
         * @return
         */
        public Builder setOnDialogWaringClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public Builder setCancelable(boolean flag) {
            isCancelable = flag;
            return this;
        }

        /**
         * 设置确认按钮的颜色
         */
        public Builder setPositiveBtnColor(int btnColor) {
            positiveBtnColor = btnColor;
            return this;
        }

        /**
         * 设置取消按钮的颜色
         */
        public Builder setNegativeBtnColor(int btnColor) {
            negativeBtnColor = btnColor;
            return this;
        }

        /**
         * 设置确认按钮的文字和点击事件
         *
         * @return
         */
        public Builder setPositiveButton(String positiveText, OnClickListener listener) {

            // Text and listener act separately: text with a null listener shows a button that does
            // nothing on click, while null or empty text hides the button.
            mPositiveBtnText = positiveText;

            mPositiveBtnListener = listener;
            return this;
        }

        /**
         * 设置确认按钮的文字和点击事件
         *
         * @param positiveText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(int positiveText, OnClickListener listener) {

            mPositiveBtnText = mContext.getString(positiveText);

            mPositiveBtnListener = listener;
            return this;
        }

        /**
         * 设置取消按钮的文字和点击事件
         *
         * @param negativeText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(String negativeText, OnClickListener listener) {
            mNegativeBtnText = negativeText;

            mNegativeBtnListener = listener;
            return this;
        }

        /**
         * 设置取消按钮的文字和点击事件
         *
         * @param negativeText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(int negativeText, OnClickListener listener) {
            mNegativeBtnText = mContext.getString(negativeText);

            mNegativeBtnListener = listener;
            return this;
        }

        /**
         * 设置取消dialog取消的监听器
         *
         * @param cancelListener
         */
        public void setOnCancelListener(OnCancelListener cancelListener) {
            // Read only inside create(), so a listener set after create() does not reach a dialog
            // that is already built; the same holds for the dismiss listener.
            mCancelListener = cancelListener;

        }

        /**
         * 设置dialog消失的监听器
         *
         * @param mDismissListener
         */
        public void setOnDismissListener(OnDismissListener mDismissListener) {
            this.mDismissListener = mDismissListener;

        }

        /**
         * Works only after create(), because positiveBtn is assigned there.
         */
        public void setPositiveBtnText(String str) {
            positiveBtn.setText(str);
        }

        /**
         * 创建dialog
         *
         * @return
         */
        public JSLocationSysSetDialog create() {

            // Each call builds a new dialog and a new layout from the current field values, styled
            // by R.style.dialog_base.
            final JSLocationSysSetDialog dialog = new JSLocationSysSetDialog(mContext, R.style.dialog_base);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent, so the root's layout_ attributes are ignored and the
            // window width below sets the size.
            View layout = inflater.inflate(R.layout.dialog_location_sys_set, null);
            dialog.setContentView(layout);

            Window dialogWindow = dialog.getWindow();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

            Display display = wm.getDefaultDisplay();

            WindowManager.LayoutParams wmLayoutParams = dialogWindow.getAttributes();
            // 80% of the default display width in pixels, truncated toward zero: a 720-pixel
            // display gives 576.
            wmLayoutParams.width = (int) (display.getWidth() * 0.8);
            dialogWindow.setAttributes(wmLayoutParams);// 必须添加这一句，否则不能控制宽度

            TextView title = (TextView) layout.findViewById(R.id.dialog_title);
            positiveBtn = (Button) layout.findViewById(R.id.btn_positive);

            Button negativeBtn = (Button) layout.findViewById(R.id.btn_negative);

            // 设置按钮颜色
            if (positiveBtnColor != 0) {
                // A nonzero color replaces the layout's button text color; 0 keeps the color from
                // the layout.
                positiveBtn.setTextColor(positiveBtnColor);
            }
            if (negativeBtnColor != 0) {
                negativeBtn.setTextColor(negativeBtnColor);
            }

            // Without a title set, the layout's own title stays.
            if (!TextUtils.isEmpty(mDialogTitle)) {
                // TextUtils.isEmpty treats null and "" alike.
                title.setText(mDialogTitle);
            }

            //设置title字体颜色
            if (mTitleColor != 0) {
                title.setTextColor(mTitleColor);
            }

            //设置title字体大小
            if (mTitleSize != 0) {
                // COMPLEX_UNIT_SP scales with the user's font-size setting, so a value of 20
                // becomes 20sp.
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleSize);
            }
            //设置点击空白区域Dialog不消失
            if (!isCancelable) {
                // Both calls pass false, so neither the Back key nor a tap outside the window
                // cancels the dialog.
                dialog.setCancelable(isCancelable);
                dialog.setCanceledOnTouchOutside(isCancelable);

            }

            // 确认按钮设置
            if (!TextUtils.isEmpty(mPositiveBtnText)) {
                positiveBtn.setText(mPositiveBtnText);
                if (mPositiveBtnListener != null) {
                    positiveBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The dialog is not dismissed automatically; the listener gets the
                            // dialog and BUTTON_POSITIVE and must call dismiss() itself.
                            mPositiveBtnListener.onClick(dialog, BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // 如果没有设置确认按钮，设为隐藏
                positiveBtn.setVisibility(View.GONE);
            }

            // 取消按钮设置
            if (!TextUtils.isEmpty(mNegativeBtnText)) {

                negativeBtn.setText(mNegativeBtnText);

                if (mNegativeBtnListener != null) {

                    negativeBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Same pattern as the positive button, passing BUTTON_NEGATIVE and
                            // leaving dismissal to the listener.
                            mNegativeBtnListener.onClick(dialog, BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                // 如果没有设置取消按钮，设为隐藏
                negativeBtn.setVisibility(View.GONE);
            }

            // contentView设置
            if (contentView != null) {
                LinearLayout dialog_content = (LinearLayout) layout.findViewById(R.id.dialog_content);
                // Added with match_parent width and wrap_content height; ViewGroup.addView throws
                // if the view already has a parent.
                dialog_content.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            if (mCancelListener != null) {
                dialog.setOnCancelListener(mCancelListener);
            }

            if (mDismissListener != null) {
                dialog.setOnDismissListener(mDismissListener);
            }
            // Sets the same inflated layout again; every change above was made directly on its
            // views, so none is lost.
            dialog.setContentView(layout);

            return dialog;
        }
    }

}
