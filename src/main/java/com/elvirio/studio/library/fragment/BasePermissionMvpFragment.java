/*
 * Joins a presenter to the storage and location permission fragment: onCreate gets it from the
 * subclass's createPresenter and attaches this fragment as its view.
 */
package com.elvirio.studio.library.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.elvirio.studio.library.mvp.presenter.BasePresenter;
import com.elvirio.studio.library.mvp.view.IBaseView;

/**
 * 初始化Presenter
 */
public abstract class BasePermissionMvpFragment<V extends IBaseView, T extends BasePresenter<V>> extends BasePermissionFragment {

    protected T mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate, so mPresenter stays null until onCreate has run.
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
