/*
 * Forwards four view requests (user lookup, message sending, product info and turntable owner
 * info) to MessageModel, each only while viewRef still yields a view. Every call hands the model
 * the view's activity, a string equal to the method's own name and the presenter itself.
 */
package com.elvirio.studio.message.presenter;

import androidx.fragment.app.FragmentActivity;

import com.elvirio.studio.library.mvp.presenter.BasePresenter;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.message.model.MessageModel;

public class MessagePresenter extends BasePresenter<IBaseView> {

    /**
     * Created once in the constructor and shared by every request method below.
     */
    private MessageModel model;

    public MessagePresenter() {
        model = new MessageModel();
    }

    public void findRongUser(String userId, boolean showDialog) {
        // When the view is gone the request is dropped without any callback or error, so nothing
        // reaches the model.
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.findRongUser("findRongUser", userId, showDialog, activity, this);
        }
    }


    public void sendMessage(String receiverUserId, String content, boolean translateFlag, String receiverLocale, boolean isShowDialog) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.sendMessage("sendMessage", receiverUserId, content, translateFlag, receiverLocale, isShowDialog, activity, this);

        }
    }

    public void findProductInfos(boolean isShowDialog) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.findProductInfos("findProductInfos", activity, isShowDialog, this);

        }
    }


    public void findTurntableOwnerInfo(boolean isShowDialog) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.findTurntableOwnerInfo("findTurntableOwnerInfo", isShowDialog, activity, this);

        }
    }
}
