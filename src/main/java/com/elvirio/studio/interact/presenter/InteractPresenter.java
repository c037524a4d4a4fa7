/*
 * Passes interaction requests from an attached IBaseView to InteractModel. Each method reads the
 * view from viewRef, gets its FragmentActivity through getMyActivity, and calls the matching model
 * method with a request tag. It passes itself as the ResultCallBack, so every response comes back
 * through the BasePresenter callback. A view must be attached first; when viewRef.get() returns
 * null the method does nothing.
 */
package com.elvirio.studio.interact.presenter;

import androidx.fragment.app.FragmentActivity;

import com.elvirio.studio.interact.model.InteractModel;
import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.entity.GiftInfo;
import com.elvirio.studio.library.mvp.presenter.BasePresenter;
import com.elvirio.studio.library.mvp.view.IBaseView;

public class InteractPresenter extends BasePresenter<IBaseView> {

    /**
     * InteractModel has no fields, so this one instance serves every request the presenter makes.
     */
    private InteractModel model = new InteractModel();


    public void commentFilter(String channelId, String value, String receiverUserId, boolean showLoading) {
        // When viewRef.get() returns null, nothing is sent and no callback ever fires.
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            // Every method except findUserGiftPackage uses its own name as the tag, which lets the
            // shared callback tell the responses apart.
            model.commentFilter("commentFilter", channelId, value, receiverUserId, showLoading, activity, this);
        }
    }


    public void getNewCallData(String channelId, boolean isFirst) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.getNewCallData("getNewCallData", channelId, isFirst, activity, this);
        }
    }


    public void findGifts() {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.findGifts("findGifts", activity, this);
        }
    }


    public void giftGive(String json, GiftInfo giftInfo, boolean showDialog) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            // giftInfo goes into the model and comes back with the Result, so the view can tell
            // which gift the reply is for.
            model.giftGive("giftGive", json, giftInfo, showDialog, activity, this);
        }
    }


    public void findRtcToken(String caller, String answer, String channelId, boolean showDialog) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            // Both findRtcToken overloads use the tag "findRtcToken". The receiver can tell them
            // apart only by the extra object: null for this one, BasicInfo for the other.
            model.findRtcToken("findRtcToken", activity, caller, answer, channelId, showDialog, this);
        }
    }


    public void findRtcToken(String caller, BasicInfo basicInfo, String callPath, boolean showDialog) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            // basicInfo must be non-null, because the model reads its user id to fill the answer
            // field.
            model.findRtcToken("findRtcToken", activity, caller, basicInfo, callPath, showDialog, this);
        }
    }


    public void findUserGiftPackage(String tag, boolean showDialog) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            // The caller picks the tag here, so backpack results can be routed under whatever name
            // the caller needs.
            model.findUserGiftPackage(tag, activity, showDialog, this);
        }
    }


    public void abnormalListen(String anchorUserId, String channelId, boolean showDialog) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.abnormalListen("abnormalListen", anchorUserId, channelId, showDialog, activity, this);
        }
    }

    public void anchorCallLimit() {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.anchorCallLimit("anchorCallLimit", activity, this);
        }
    }
}
