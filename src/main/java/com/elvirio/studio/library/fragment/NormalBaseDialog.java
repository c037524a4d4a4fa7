/*
 * Base dialog fragment that keeps its host activity in mActivity from attach time and runs a
 * LoadingDialog on that activity. ClickListener forwards debounced clicks to onDelayClick.
 * showDialog replaces any loader it put up before, and dismissDialog removes it.
 */
package com.elvirio.studio.library.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.elvirio.studio.library.view.LoadingDialog;

/**
 * 初始化Activity，加载框
 */
public class NormalBaseDialog extends DialogFragment {

    protected FragmentActivity mActivity;

    protected LoadingDialog loadingDialog;

    /**
     * Called from both onAttach overloads; a host that is not a FragmentActivity makes the cast
     * there throw ClassCastException.
     */
    protected void initActivity(FragmentActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initActivity((FragmentActivity) context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initActivity((FragmentActivity) activity);
    }

    //给View设置点击事件
    public class ClickListener extends NoDoubleClickListener {

        public ClickListener() {
            super();
        }

        public ClickListener(int millis) {
            super(millis);
        }

        /**
         * Routes each click that passes the debounce to the dialog's onDelayClick, so subclasses
         * override that instead of this.
         */
        @Override
        public void onNoDoubleClick(View view) {
            onDelayClick(view);
        }
    }

    /**
     * 点击事件监听
     */
    protected void initListener() {

    }

    /**
     * 防重复点击后的点击回调
     */
    protected void onDelayClick(View v) {

    }

    protected void showDialog(boolean cancelable) {
        // Each call closes the dialog shown before and builds a new one, so dismissDialog closes
        // the only one on screen.
        dismissDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(cancelable);

        // Commits with state loss allowed so the loader can be shown even after the activity has
        // saved its state; mActivity must already be set, which means the dialog has been
        // attached.
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        transaction.add(loadingDialog, "loadingDialog");
        transaction.commitAllowingStateLoss();
    }

    protected void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            // Clearing the field makes a second dismiss call do nothing.
            loadingDialog = null;
        }
    }
}
