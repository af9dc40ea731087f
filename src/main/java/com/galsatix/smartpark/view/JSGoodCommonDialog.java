/*
 * Builds a dialog from a fixed layout in which each section appears only when the matching builder
 * value was set. Builder setters just store values, and the int overloads resolve string resources
 * at once through the context. create() inflates the layout, sizes the window to 80% of the
 * display width, then shows, hides and styles each view and wires button clicks to DialogInterface
 * listeners. When a click text is set, URLSpanNoUnderline makes its first occurrence in the
 * message a link that starts a phone call to that text. Before the message is shown, filterString
 * converts its full-width characters to half-width ones.
 */
package com.galsatix.smartpark.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsatix.jsjklibrary.utils.StringUtils;
import com.galsatix.smartpark.R;

/**
 * Adds no behaviour of its own to Dialog; all configuration is done by Builder.create().
 */
public class JSGoodCommonDialog extends Dialog implements DialogInterface {

    public JSGoodCommonDialog(Context context) {
        super(context);
    }

    public JSGoodCommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Setters return this for chaining, except setOnCancelListener, setOnDismissListener and
     * setPositiveBtnText, which return void and so end a chain.
     */
    public static class Builder {
        private Context mContext;
        private String mDialogTitle; // dialog的tittle
        private String mDialogMessage; // dialog的message
        private String mDialogPrompte; // dialog的promte
        /**
         * Drawable resource id; 0 means no icon, and create() then hides the icon view.
         */
        private int mDialogIcon; // dialog的图标
        private String mPositiveBtnText;
        private String mNegativeBtnText;
        private String nNeturalBtnText;
        private OnClickListener mPositiveBtnListener;
        private OnClickListener mNegativeBtnListener;
        private OnClickListener mNetrualBtnListener;
        private View contentView;
        /**
         * Colors and sizes use 0 as "not set" and create() applies only nonzero values, so a fully
         * transparent color 0 cannot be chosen here; sizes are read as sp.
         */
        private int mTitleColor;
        private int mTitleSize;
        private int mMessageColor;
        private int mMessageSize;
        /**
         * Substring of the message that becomes tappable; the same text is the number that
         * URLSpanNoUnderline dials.
         */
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
        /**
         * Attached to the warning text view in create() even when it is null.
         */
        private View.OnClickListener onClickListener;
        /**
         * Only false changes the dialog; true leaves Dialog's own defaults in place.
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

        public Builder setMessageColor(int color) {
            mMessageColor = color;
            return this;
        }

        public Builder setMessageSize(int size) {
            mMessageSize = size;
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
            // holds for every int overload here.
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
         * 设置message信息
         *
         * @param message
         * @return
         */
        public Builder setMessage(String message) {

            mDialogMessage = message;
            return this;
        }

        /**
         * 设置message信息
         *
         * @param message
         * @return
         */
        public Builder setMessage(int message) {

            mDialogMessage = mContext.getString(message);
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
            // nothing on click, while null or empty text hides the button whatever the listener.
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
            // Read only inside create(), so setting it after create() does not reach a dialog that
            // is already built; the same holds for the dismiss listener.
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
        public JSGoodCommonDialog create() {

            // Each call builds a new dialog and a new layout from the current field values, styled
            // by R.style.dialog_base.
            final JSGoodCommonDialog dialog = new JSGoodCommonDialog(mContext, R.style.dialog_base);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent, so the root's layout_ attributes from XML are not
            // applied; the window width set below takes their place.
            View layout = inflater.inflate(R.layout.dialog_common_jsgood,null);
            dialog.setContentView(layout);

            Window dialogWindow = dialog.getWindow();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

            Display display = wm.getDefaultDisplay();

            WindowManager.LayoutParams wmLayoutParams = dialogWindow.getAttributes();
            // 80% of the default display width in pixels, truncated toward zero: a 1080-pixel
            // display gives 864.
            wmLayoutParams.width = (int) (display.getWidth() * 0.8);
            dialogWindow.setAttributes(wmLayoutParams);// 必须添加这一句，否则不能控制宽度

            TextView title = (TextView) layout.findViewById(R.id.dialog_title);

            TextView tvDialogWarning = (TextView) layout.findViewById(R.id.tv_dialog_warning);

            ImageView icon = (ImageView) layout.findViewById(R.id.dialog_icon);

            TextView prompte = (TextView) layout.findViewById(R.id.dialog_prompte);

            positiveBtn = (Button) layout.findViewById(R.id.btn_positive);

            Button negativeBtn = (Button) layout.findViewById(R.id.btn_negative);

            TextView message = (TextView) layout.findViewById(R.id.dialog_message);

            // 预警设置
            if (!TextUtils.isEmpty(mDialogPrompte)) {

                // TextUtils.isEmpty treats null and "" alike, so either one hides the prompt.
                prompte.setVisibility(View.VISIBLE);
                prompte.setText(mDialogPrompte);
            } else {

                prompte.setVisibility(View.GONE);
            }

            // 设置按钮颜色
            if (positiveBtnColor != 0) {
                // A nonzero color replaces the layout's text color; 0 keeps the color from the
                // layout.
                positiveBtn.setTextColor(positiveBtnColor);
            }
            if (negativeBtnColor != 0) {
                negativeBtn.setTextColor(negativeBtnColor);
            }

            //设置title字体颜色
            if (mTitleColor != 0) {
                title.setTextColor(mTitleColor);
            }

            //设置title字体大小
            if (mTitleSize != 0) {
                // COMPLEX_UNIT_SP scales with the user's font-size setting, so a value of 18
                // becomes 18sp.
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleSize);
            }

            //设置messag字体颜色
            if (mMessageColor != 0) {
                message.setTextColor(mMessageColor);
            }

            //设置message字体大小
            if (mMessageSize != 0) {
                message.setTextSize(TypedValue.COMPLEX_UNIT_SP, mMessageSize);
            }

            // 设置预警文字
            if (StringUtils.isEmpty(dialogWarning)) {
                // StringUtils.isEmpty decides here; when text is present, the view keeps whatever
                // visibility the layout gives it.
                tvDialogWarning.setVisibility(View.GONE);
            } else {
                tvDialogWarning.setText(dialogWarning);
            }

            // Runs after both branches, so the listener is attached even when the warning view is
            // hidden.
            tvDialogWarning.setOnClickListener(onClickListener);

            //设置点击空白区域Dialog不消失
            if (!isCancelable) {
                // Both calls pass false, so neither the Back key nor a tap outside the window
                // cancels the dialog.
                dialog.setCancelable(isCancelable);
                dialog.setCanceledOnTouchOutside(isCancelable);

            }

            //标题设置
            if (!TextUtils.isEmpty(mDialogTitle)) {
                title.setVisibility(View.VISIBLE);
                title.setText(mDialogTitle);
            } else {
                title.setVisibility(View.GONE);
            }

            //图标设置
            if (mDialogIcon != 0) {
                icon.setImageResource(mDialogIcon);
            } else {
                icon.setVisibility(View.GONE);
            }

            // 确认按钮设置
            if (!TextUtils.isEmpty(mPositiveBtnText)) {
                positiveBtn.setText(mPositiveBtnText);
                if (mPositiveBtnListener != null) {
                    positiveBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Clicking does not dismiss the dialog by itself; the listener
                            // receives the dialog and BUTTON_POSITIVE and must call dismiss()
                            // itself if the dialog should close.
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

                            // Works like the positive button: it passes BUTTON_NEGATIVE and leaves
                            // dismissing to the listener.
                            mNegativeBtnListener.onClick(dialog, BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                // 如果没有设置取消按钮，设为隐藏
                negativeBtn.setVisibility(View.GONE);
            }

            //如果按钮都没有设置，隐藏按钮所在的布局
            if (mPositiveBtnText == null && nNeturalBtnText == null && mNegativeBtnText == null) {
                // This test checks for null, not for emptiness: an empty button text hides that
                // button above but keeps this bar, which is hidden only when all three texts are
                // null.
                layout.findViewById(R.id.ll_dialog_bottom).setVisibility(View.GONE);
            }

            // 消息信息设置
            if (!TextUtils.isEmpty(mDialogMessage)) {
                // The filtered text is written back to the field, so a later create() filters it
                // again; that leaves it unchanged, because converted characters already lie
                // outside the converted ranges.
                mDialogMessage = filterString(mDialogMessage);
                if (!StringUtils.isEmpty(clickText)) {
                    // clickText is searched in the filtered message, so it must be written in
                    // half-width form to match, and only its first occurrence is linked; for the
                    // message "Call 12345" with clickText "12345", start is 5 and end is 10.
                    int start = mDialogMessage.indexOf(clickText);
                    int end = start + clickText.length();
                    SpannableStringBuilder sb = new SpannableStringBuilder(mDialogMessage);

                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range
                    // outside the span.
                    sb.setSpan(new URLSpanNoUnderline(clickText, mContext), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //设置点击事件,和前景色

                    message.setText(sb);

                    //必须设置，否则不能点击！
                    message.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    message.setText(mDialogMessage);
                }

            } else {
                // A null or empty message hides the message view.
                message.setVisibility(View.GONE);
            }



            if (TextUtils.isEmpty(mDialogTitle) && TextUtils.isEmpty(mDialogPrompte) && mDialogIcon == 0) {

                // The header row and its divider are hidden only when title, prompt and icon are
                // all absent; the warning text plays no part in this test.
                layout.findViewById(R.id.ll_dialog_title).setVisibility(View.GONE);
                layout.findViewById(R.id.view_line).setVisibility(View.GONE);
            }

            // contentView设置
            if (contentView != null) {
                LinearLayout dialog_content = (LinearLayout) layout.findViewById(R.id.dialog_content);
                // Added with match_parent width and wrap_content height; ViewGroup.addView throws
                // if the view already has a parent, so the view must not be attached anywhere
                // else.
                dialog_content.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            if (mCancelListener != null) {
                dialog.setOnCancelListener(mCancelListener);
            }

            if (mDismissListener != null) {
                dialog.setOnDismissListener(mDismissListener);
            }
            // Sets the same inflated layout again; every change above was made on that layout's
            // own views, so none is lost.
            dialog.setContentView(layout);

            return dialog;
        }
    }

    /**
     * Clickable span whose stored text is used as a phone number, not as a web address.
     */
    public static class URLSpanNoUnderline extends ClickableSpan {
        private final String mURL;

        private Context mContext;

        public URLSpanNoUnderline(String url, Context context) {
            mURL = url;
            mContext = context;
        }

        public String getURL() {
            return mURL;

        }

        @Override

        public void onClick(View widget) {

            // ACTION_CALL places the call without a confirmation screen and on Android needs the
            // CALL_PHONE permission; mURL is appended as is, so "12345" becomes tel:12345.
            Intent phoneIntent = new Intent(
                    Intent.ACTION_CALL, Uri.parse("tel:" + mURL));
            //   启动
            mContext.startActivity(phoneIntent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // super sets the link color and turns underlining on; only the color is replaced here,
            // with opaque 0xFF0066FF, so the underline remains.
            ds.setColor(0xFF0066FF); //设置方法内点击文字颜色

        }
    }

    // 过滤全角字符
    public static String filterString(String s) {

        // Works on a copy of the characters, so the input string is left unchanged; each char maps
        // to exactly one char, so the length stays the same.
        char[] cc = s.toCharArray();

        for (int i = 0; i < cc.length; i++) {
            // 12288 is the full-width ideographic space, which becomes the ASCII space 32.
            if (cc[i] == 12288) {
                cc[i] = (char) 32;
                continue;
            }
            // Chars 65281 to 65374 are the full-width forms of ASCII 33 to 126, and subtracting
            // 65248 maps them back: full-width 'Ａ' (65313) becomes 65 'A'.
            if (cc[i] > 65280 && cc[i] < 65375) {
                cc[i] = (char) (cc[i] - 65248);
            }
        }
        return new String(cc);
    }
}
