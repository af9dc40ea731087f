/*
 * Builds a fragment page from the fragment_base frame and lets subclasses fill its content slot
 * with setCustomView, from initView or later, once onCreateView has stored the inflater and the
 * frame. Here mContentView is the whole frame root, so findContentViewById looks up ids across the
 * frame and every inserted layout. One progress dialog is created lazily on the host activity and
 * reused by each show and dismiss.
 */
package com.galsatix.jsjklibrary.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsatix.smartpark.R;

/**
 * Base page on the fragment_base frame: onCreateView builds the frame (mContentView),
 * then runs initView -> initBaseData -> initData.
 */
public abstract class BaseJSJKFragment extends Fragment implements View.OnClickListener {

    /**
     * The fragment_base root, which onCreateView also returns; it is null before onCreateView
     * runs.
     */
    protected View mContentView;
    private ViewGroup mFlContentBase;
    private LayoutInflater mLayoutInflater;
    /**
     * Created on the first show and kept for the fragment's life, so later calls only change its
     * message.
     */
    private ProgressDialog mLoadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        mContentView = inflater.inflate(R.layout.fragment_base, container, false);
        mFlContentBase = (ViewGroup) mContentView.findViewById(R.id.fl_content_base);
        initView(savedInstanceState);
        initBaseData(savedInstanceState);
        initData(savedInstanceState);
        return mContentView;
    }

    protected abstract void initView(Bundle savedInstanceState);

    protected void initBaseData(Bundle savedInstanceState) {
    }

    protected abstract void initData(Bundle savedInstanceState);

    protected void setCustomView(int layout) {
        View view = mLayoutInflater.inflate(layout, mFlContentBase, false);
        mFlContentBase.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected View findContentViewById(int id) {
        return mContentView.findViewById(id);
    }

    /** Shows a plain progress dialog with the message on the host activity. */
    protected void showDefaultLoadingDialog(String message) {
        Activity activity = getActivity();
        // With no activity, or one that is finishing, there is no window for the dialog, so the
        // call does nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(activity);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        // If the dialog is already showing, its text changes in place and no second show is
        // needed.
        mLoadingDialog.setMessage(message);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
