package com.elvirio.studio.library.dialog;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.studio.library.view.LoadingDialog;

public class NormalDialogFragment extends DialogFragment {
    protected LoadingDialog loadingDialog;
    protected FragmentActivity mActivity;
    
    /**
     * Needs mActivity, so call only while attached. Each call closes the dialog shown before, so
     * dismissDialog closes the only one on screen. Allowing state loss keeps the commit from
     * throwing after the host has saved its state.
     */
    protected void showDialog(boolean outside) {
        dismissDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(outside);
        
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(loadingDialog, "loadingDialog");
        transaction.commitAllowingStateLoss();
    }
    
    /**
     * Repeated calls are no-ops because the reference is cleared after dismissing.
     */
    protected void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity or this cast throws. Both overloads may run; the
        // assignment is idempotent.
        initActivity((FragmentActivity) context);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initActivity((FragmentActivity) activity);
    }
    
    protected void initActivity(FragmentActivity activity) {
        mActivity = activity;
    }
}
