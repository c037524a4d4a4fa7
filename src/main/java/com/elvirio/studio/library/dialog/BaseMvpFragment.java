/*
 * Adds a presenter to the dialog fragment base: onCreate asks the subclass for one through
 * createPresenter, then attaches this fragment to it as the view.
 */
package com.elvirio.studio.library.dialog;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.elvirio.studio.library.mvp.presenter.BasePresenter;
import com.elvirio.studio.library.mvp.view.IBaseView;

public abstract class BaseMvpFragment<V extends IBaseView, T extends BasePresenter<V>> extends
        NormalDialogFragment {
    protected T mPresenter;
    
    public void onButtonClick() {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createPresenter must not return null, since attach is called on the result at once.
        mPresenter = createPresenter();
        mPresenter.attach((V) this);
    }
    
    public abstract T createPresenter();
    
    public FragmentActivity getMyActivity() {
        return mActivity;
    }
}
