/*
 * Builds two modal-style prompts: an update notice shown in a PopupWindow, and a confirm-or-cancel
 * dialog for calling a phone number. Each forwards the user's choice to the given DialogListener
 * and then dismisses itself. The update notice dims the activity window to 0.7 alpha while it is
 * open. Each of its two button handlers dismisses it and puts the alpha back to 1.0; nothing else
 * here dismisses it.
 */
package com.galsatix.smartpark.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatix.smartpark.R;
import com.galsatix.smartpark.bean.VersionInfo;
import com.galsatix.smartpark.listener.DialogListener;

public class DialogUtils {

    /**
     * The update notes arrive as one ';'-separated string, and each piece becomes its own TextView
     * in the notes area. The height of that area depends on how many pieces there are. When the
     * update is mandatory, the close button is hidden, so the update button is the only way out.
     */
    public static void showNewVersionDialog(final Activity activity, final VersionInfo versionInfo, final DialogListener dialogListener) {
        final View view = View.inflate(activity, R.layout.dialog_version_update, null);
        final PopupWindow popupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());        // 设置背景
        WindowManager.LayoutParams lps = activity.getWindow().getAttributes();
        lps.alpha = 0.7f;                       // 设置背景透明度
        activity.getWindow().setAttributes(lps);
        popupWindow.setOutsideTouchable(false); // 点击PopupWindow之外的区域PopupWindow不消失


        // 关闭按钮
        RelativeLayout rlVersionClose = (RelativeLayout) view.findViewById(R.id.rl_version_close);

        // 更新内容布局
        RelativeLayout rlVersionInfoContent = (RelativeLayout) view.findViewById(R.id.rl_version_info_content);

        // 更新内容
        LinearLayout llVersionDesc = (LinearLayout) view.findViewById(R.id.ll_desc_title);
        TextView tvDescTitle = (TextView) view.findViewById(R.id.tv_desc_title);
        TextView tvVersionNum = (TextView) view.findViewById(R.id.tv_version_num);
        RelativeLayout rlUpdateVersion = (RelativeLayout) view.findViewById(R.id.rl_update_version);

        tvVersionNum.setText("发现新版本"+versionInfo.getAppLatestVersion());

        String versionDesc = versionInfo.getVersionDesc();
        // split drops trailing empty pieces, so "a;b;" gives 2 lines, while a string made only of
        // semicolons gives 0 and hides the notes title.
        final String[] descLines = versionDesc.split(";");

        if(descLines.length>0){
            tvDescTitle.setVisibility(View.VISIBLE);
        }else{
            tvDescTitle.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlVersionInfoContent.getLayoutParams();

        // 超过2行，展示120Dp的高度；否则展示60Dp的高度
        if(descLines.length>2){
            lp.height = com.galsatix.jsjklibrary.utils.ScreenUtils.dip2px(activity,120);
        }else{
            lp.height = com.galsatix.jsjklibrary.utils.ScreenUtils.dip2px(activity,60);
        }
        rlVersionInfoContent.setLayoutParams(lp);

        // 为每条更新说明新建Tv控件
        for (int i = 0; i < descLines.length; i++) {
            TextView descView = new TextView(activity);
            // The layout params are copied from a new WRAP_CONTENT pair, so each line sizes to its
            // own text.
            LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            descView.setLayoutParams(tvlp);
            descView.setLineSpacing(1.2f,1.2f);
            descView.setTextColor(activity.getResources().getColor(R.color.cl_888888));
            descView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            descView.setText(descLines[i]);
            // Inserting at index i keeps the notes in their string order, ahead of any children
            // the layout already had.
            llVersionDesc.addView(descView, i, tvlp);
        }

        if(versionInfo.getIsMandatory()){
            rlVersionClose.setVisibility(View.GONE);
        }else{
            rlVersionClose.setVisibility(View.VISIBLE);
        }

        rlUpdateVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before the popup is dismissed and the dimming is removed.
                dialogListener.confirm();
                popupWindow.dismiss();
                WindowManager.LayoutParams lps = activity.getWindow().getAttributes();
                lps.alpha = 1.0f;                       // 设置背景透明度
                activity.getWindow().setAttributes(lps);
            }
        });

        rlVersionClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogListener.cancel();
                popupWindow.dismiss();
                WindowManager.LayoutParams lps = activity.getWindow().getAttributes();
                lps.alpha = 1.0f;                       // 设置背景透明度
                activity.getWindow().setAttributes(lps);
            }
        });

        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);

        // The popup is anchored to the window's decor view and centred on screen without offset.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Asks whether to call the given number. setCancelable(false) keeps the back key and outside
     * taps from closing it, so one of the two buttons must be pressed. That button reports the
     * choice to the listener and then closes the dialog.
     */
    public static void callPhoneDialog (Activity activity, String number, final DialogListener dialogListener){
        final AlertDialog callDialog = new AlertDialog.Builder(activity).create();
        View view = View.inflate(activity, R.layout.dialog_call_driver, null);
        callDialog.setCancelable(false);

        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        Button cancelButton = (Button) view.findViewById(R.id.btn_negative);
        Button callButton = (Button) view.findViewById(R.id.btn_positive);

        title.setText("呼叫" + number + "车主挪车");

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogListener.confirm();
                callDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogListener.cancel();
                callDialog.dismiss();
            }
        });

        callDialog.show();
        // The custom view is set after show(), which replaces the content the AlertDialog
        // installed when it was shown.
        callDialog.setContentView(view);
    }

}
