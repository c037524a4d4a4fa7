package com.elvirio.studio.library.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.elvirio.studio.library.listener.NoDoubleItemClickListener;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.library.view.LoadingDialog;

public abstract class NormalBaseFragment extends Fragment {

    protected FragmentActivity mActivity;

    protected LoadingDialog loadingDialog;
    //防止快速点击
    protected ClickListener clickListener = new ClickListener(1000);

    protected abstract void initViews(View addedView);

    protected void onDelayClick(View view) {

    }

    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        UIHelper.log("listView item click");
    }

    /**
     *  防止快速重复点击,列表项点击转发到 onDelayItemClick
     */
    public class ClickItemListener extends NoDoubleItemClickListener {
        @Override
        public void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
            onDelayItemClick(parent, view, position, id);
        }
    }

    /**
     *  防止快速重复点击,控件点击转发到 onDelayClick
     */
    public class ClickListener extends NoDoubleClickListener {
        public ClickListener() {

        }

        public ClickListener(int minClickDelayTime) {
            super(minClickDelayTime);
        }

        @Override
        public void onNoDoubleClick(View view) {
            onDelayClick(view);
        }

    }

    protected void fragmentHide() {

    }

    protected void loadData() {

    }

    /**
     * Needs mActivity, so call it only after attach. Each call closes the dialog shown before and
     * builds a new one, so dismissDialog closes the only one on screen. commitAllowingStateLoss
     * lets it run even after the activity has saved its state.
     */
    protected void showDialog(boolean cancelable) {
        dismissDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(cancelable);
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        ft.add(loadingDialog, "loadingDialog");
        ft.commitAllowingStateLoss();
    }

    protected void dismissDialog() {
        // The field is cleared after dismissing, so repeated calls do nothing.
        if (null != loadingDialog) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, otherwise this cast throws ClassCastException.
        initActivity((FragmentActivity)context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initActivity((FragmentActivity)activity);
    }

    protected void initActivity(FragmentActivity activity) {
        mActivity = activity;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //与生命周期同步
        visibleOperate();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is null if onCreateView returned no view.
        initViews(getView());
        //与生命周期同步
        visibleOperate();
    }

    protected void initListener() {

    }

    /**
     * This does nothing until the view exists. A hint set earlier is only stored, then replayed
     * from onActivityCreated. loadData therefore runs once the view is ready and the fragment is
     * visible. The hint is the fragment's own: true unless a pager has set it false, so a
     * fragment added directly counts as visible.
     */
    private void visibleOperate() {
        View view = getView();
        if (view != null) {
            if (getUserVisibleHint()) {
                loadData();
            } else {
                fragmentHide();
            }
        }
    }
}
