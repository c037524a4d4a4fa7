/*
 * Connects the view to SignModel: each method takes the view's activity from the weak view
 * reference and calls the matching model method with a fixed tag equal to its own name, passing
 * itself as the result callback. If the view has been released, the call sends no request and no
 * result ever follows.
 */
package com.elvirio.studio.sign.presenter;

import androidx.fragment.app.FragmentActivity;

import com.elvirio.studio.library.mvp.presenter.BasePresenter;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.sign.model.SignModel;

public class SignPresenter extends BasePresenter<IBaseView> {

    /**
     * One model per presenter, created in the constructor and shared by all three requests.
     */
    private SignModel model;

    public SignPresenter() {
        this.model = new SignModel();
    }

    public void findUserBasicInfo(final String token) {
        // When viewRef.get() is null, no request is sent and no callback ever follows.
        if (viewRef.get() != null) {
            FragmentActivity myActivity = viewRef.get().getMyActivity();
            model.findUserBasicInfo("findUserBasicInfo", token, myActivity, this);
        }
    }

    public void login(final String deviceId, final boolean showDialog) {
        if (viewRef.get() != null) {
            FragmentActivity myActivity = viewRef.get().getMyActivity();
            // showDialog goes straight to the model, which shows the dialog before posting.
            model.login("login", deviceId, myActivity, showDialog, this);
        }
    }

    public void register(final String openId, final int gender, final boolean showDialog) {
        if (viewRef.get() != null) {
            FragmentActivity myActivity = viewRef.get().getMyActivity();
            // gender is sent as given; no range check happens here or in the model.
            model.register("register", openId, gender, myActivity, showDialog, this);
        }
    }

}
