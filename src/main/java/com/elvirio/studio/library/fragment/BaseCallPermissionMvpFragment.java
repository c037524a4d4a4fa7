/*
 * Adds a presenter to the call-permission fragment: onCreate builds it through the subclass's
 * createPresenter and attaches this fragment to it as the view.
 */
package com.elvirio.studio.library.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.elvirio.studio.library.mvp.presenter.BasePresenter;
import com.elvirio.studio.library.mvp.view.IBaseView;

/**
 * 初始化Presenter
 */
public abstract class BaseCallPermissionMvpFragment<V extends IBaseView, T extends BasePresenter<V>> extends BaseCallPermissionFragment {

    protected T mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so mPresenter is null before onCreate and set from then on.
        mPresenter = createPresenter();
        mPresenter.attach((V) this);
    }

    /**
     * Returns the base fragment's mActivity field.
     */
    public FragmentActivity getMyActivity() {
        return mActivity;
    }

    //创建presenter
    public abstract T createPresenter();

}
