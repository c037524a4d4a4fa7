package com.elvirio.studio.library.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.studio.library.event.ActivityFinishEvent;
import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.view.LoadingDialog;

/**
 * 基础Activity: onMyCreate sets the layout, then initViews and initListener run. Every activity is
 * an EventBus subscriber while it lives, and closes on an ActivityFinishEvent that names it.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected FragmentActivity mActivity;

    protected LoadingDialog loadingDialog;

    protected OnBackListener onBackListener;

    /**
     * Sets the layout. False means the activity has finished already: initViews and
     * initListener are skipped.
     */
    protected abstract boolean onMyCreate(Bundle savedInstanceState);

    protected void initViews() {
    }

    protected void initListener() {
    }

    protected void onDelayClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        EventBusManager.Instance().register(this);
        if (onMyCreate(savedInstanceState)) {
            initViews();
            initListener();
        }
    }

    @Override
    protected void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    /**
     * Close all: every activity but the one named as filter. Otherwise only the activity whose
     * simple name is given.
     */
    public void onEventMainThread(ActivityFinishEvent event) {
        String simpleName = getClass().getSimpleName();
        if (event.isAllFinish()) {
            if (!simpleName.equals(event.getFilterActivityName())) {
                finish();
            }
        } else if (simpleName.equals(event.getActivitySimpleName())) {
            finish();
        }
    }

    /**
     * 状态栏样式: dark icons on a light bar when isDark holds.
     */
    protected void setStatusBarStyle(boolean isDark) {
        View decorView = getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (isDark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    protected void showDialog(boolean cancelable) {
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(cancelable);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(loadingDialog, "loadingDialog");
        ft.commitAllowingStateLoss();
    }

    protected void dismissDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    /**
     *  防止快速重复点击,控件点击转发到 onDelayClick
     */
    public class ClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View view) {
            onDelayClick(view);
        }
    }

    public interface OnBackListener {
        void backOperate();
    }
}
