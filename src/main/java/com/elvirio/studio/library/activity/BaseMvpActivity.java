package com.elvirio.studio.library.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.elvirio.studio.library.mvp.presenter.BasePresenter;
import com.elvirio.studio.library.mvp.view.IBaseView;

/**
 * 初始化Presenter: it exists before onMyCreate and initViews run.
 */
public abstract class BaseMvpActivity<V extends IBaseView, T extends BasePresenter<V>> extends BaseActivity {

    protected T mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The subclass must implement V, since the cast is unchecked.
        mPresenter = createPresenter();
        mPresenter.attach((V) this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        mPresenter.detach();
        super.onDestroy();
    }

    public FragmentActivity getMyActivity() {
        return this;
    }

    //创建presenter
    public abstract T createPresenter();

}
