/*
 * Popup with one confirm button that claims free coins through MainPresenter.getMaxSvipFreeCoins.
 * The button gets the base dialog's ClickListener, and onDelayClick acts on its id.
 * findDataCallBack then shows a success toast and dismisses when the flag is set and the code is
 * 200; otherwise it shows a failure toast and stays open.
 */
package com.elvirio.studio.main.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.fragment.BaseMvpDialog;
import com.elvirio.studio.library.fragment.NormalBaseDialog;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.presenter.MainPresenter;

/**
 * 最多免费领
 */
@Route(path = "/main/MaxFreeCoinsDialog")
public class MaxFreeCoinsDialog extends BaseMvpDialog<IBaseView, MainPresenter> implements IBaseView {

    private View confirmView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    // 加载Layout
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_max_free_coins, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    // 加载 View
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        confirmView = view.findViewById(R.id.dialog_max_free_coins_confirm_bt);

        initListener();
    }

    @Override
    protected void initListener() {
        // The shared listener from NormalBaseDialog is used here instead of an inline handler, and
        // onDelayClick below checks the view id.
        confirmView.setOnClickListener(new NormalBaseDialog.ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        // The id check ties the request to the confirm button alone.
        if (view.getId() == R.id.dialog_max_free_coins_confirm_bt) {
            mPresenter.getMaxSvipFreeCoins(true);
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object o) {
        if (result.isSuccess() && result.getCode() == 200) {
            UIHelper.showToast(R.string.lab_success);
            // Closes only after success, so a failed claim leaves the button available for another
            // try.
            super.dismissAllowingStateLoss();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
