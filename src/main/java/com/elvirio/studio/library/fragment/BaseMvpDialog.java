/*
 * Gives the base dialog a presenter: onCreate asks the subclass's createPresenter for one and
 * attaches this dialog to it as the view.
 */
package com.elvirio.studio.library.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.elvirio.studio.library.mvp.presenter.BasePresenter;
import com.elvirio.studio.library.mvp.view.IBaseView;

/**
 * 初始化Presenter
 */
public abstract class BaseMvpDialog<V extends IBaseView, T extends BasePresenter<V>> extends NormalBaseDialog {

    protected T mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so the activity stored by NormalBaseDialog is already set
        // when createPresenter is called.
        mPresenter = createPresenter();
        mPresenter.attach((V) this);
    }

    /**
     * Returns the activity NormalBaseDialog stored when the dialog was attached.
     */
    public FragmentActivity getMyActivity() {
        return mActivity;
    }

    //创建presenter
    public abstract T createPresenter();

}
