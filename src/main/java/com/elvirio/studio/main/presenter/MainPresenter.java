/*
 * Forwards each request from the attached view to one MainModel and returns nothing itself. Each
 * public method reads the activity from the view and calls the matching model method with that
 * activity, the call's own arguments and this presenter as the last argument. The first argument
 * of every model call is a string equal to the presenter method's name. A boolean loading
 * parameter, where the method has one, is passed through unchanged; the two sign-in calls instead
 * fix it to true.
 */
package com.elvirio.studio.main.presenter;

import androidx.fragment.app.FragmentActivity;

import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.entity.PageParam;
import com.elvirio.studio.library.mvp.presenter.BasePresenter;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.main.entitiy.DaySignInfo;
import com.elvirio.studio.main.entitiy.LikeChooseInfo;
import com.elvirio.studio.main.entitiy.TaskWallInfo;
import com.elvirio.studio.main.model.MainModel;

import java.util.ArrayList;

/**
 * Every request method follows one pattern: when viewRef.get() returns null it does nothing, so no
 * request reaches the model. Otherwise it sends the activity from getMyActivity() and this
 * presenter to the model.
 */
public class MainPresenter extends BasePresenter<IBaseView> {
    /**
     * One model instance, created with the presenter and used by every request method. The class
     * declares no other field, so each call is independent of earlier ones.
     */
    private MainModel model = new MainModel();

    /**
     * No loading flag here: the model receives only the tag, the token, the activity and this
     * presenter.
     */
    public void uploadFcmToken(String fcmToken) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.uploadFcmToken("uploadFcmToken", fcmToken, mActivity, this);
        }
    }

    public void findRongUser(String targetId, boolean loading) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            // Model signatures differ in argument order. Here loading comes before the activity,
            // while findDeleteTexts, disableAccount and others put the activity first. A new
            // forwarding method must follow the model's own signature.
            model.findRongUser("findRongUser", targetId, loading, mActivity, this);
        }
    }

    public void findMeCoins() {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            // findMeCoins, findGifts and findUserBasicInfo take no loading flag either.
            model.findMeCoins("findMeCoins", mActivity, this);
        }
    }

    public void findGifts() {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.findGifts("findGifts", mActivity, this);
        }
    }

    public void findUserDetail(String userId, boolean loading) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.findUserDetail("findUserDetail", userId, loading, mActivity, this);
        }
    }

    public void findDeleteTexts(boolean loading) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.findDeleteTexts("findDeleteTexts", mActivity, loading, this);
        }
    }

    public void disableAccount(ArrayList<String> mList, boolean loading) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            // The list is forwarded as given, so an empty or null list reaches the model
            // unchanged.
            model.disableAccount("disableAccount", mList, mActivity, loading, this);
        }
    }

    public void submitFeedback(String text, String imgUrls, boolean loading) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.submitFeedback("submitFeedback", text, imgUrls, mActivity, loading, this);
        }
    }

    public void likeChooseOperate(LikeChooseInfo likeChooseInfo, boolean loading) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.likeChooseOperate("likeChooseOperate", likeChooseInfo, loading, mActivity, this);
        }
    }

    public void findRtcToken(String callerId, BasicInfo answerInfo, String callPath, boolean loading) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            // The activity is the second argument here, ahead of the caller id, answer info and
            // call path.
            model.findRtcToken("findRtcToken", mActivity, callerId, answerInfo, callPath, loading, this);
        }
    }

    public void blockOperate(String userId, boolean loading) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.blockOperate("blockOperate", userId, loading, mActivity, this);
        }
    }

    public void userReport(String reason, String userId, String imgUrls, boolean loading) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.userReport("userReport", reason, userId, imgUrls, loading, mActivity, this);
        }
    }

    public void getCoinsLogs(PageParam pageParam, boolean loading) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            // pageParam is forwarded as is, so any paging state is kept by the caller or the
            // model.
            model.getCoinsLogs("getCoinsLogs", mActivity, pageParam, loading, this);
        }
    }

    public void findProductInfos(boolean loading) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.findProductInfos("findProductInfos", mActivity, loading, this);
        }
    }

    public void findProductInfo2(boolean loading) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            // The tag is "findProductInfo2", which is not the model method's name
            // findProductInfos2. Anything that matches on the tag must use this string.
            model.findProductInfos2("findProductInfo2", mActivity, loading, this);
        }
    }

    public void refreshHighTask(boolean loading) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.refreshHighTask("refreshHighTask", loading, mActivity, this);
        }
    }

    public void getMaxSvipFreeCoins(boolean loading) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.getMaxSvipFreeCoins("getMaxSvipFreeCoins", loading, mActivity, this);
        }
    }

    public void findTurntableOwnerInfo(boolean loading) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.findTurntableOwnerInfo("findTurntableOwnerInfo", loading, mActivity, this);
        }
    }

    public void findUserBasicInfo(String token) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.findUserBasicInfo("findUserBasicInfo", token, mActivity, this);
        }
    }

    public void signUnpacking(String unpackingId, String signId, DaySignInfo daySignInfo) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            // loading is fixed to true, so the model always gets true for this call whatever the
            // caller wants.
            model.signUnpacking("signUnpacking", unpackingId, signId, daySignInfo, mActivity, true, this);
        }
    }

    public void findSign(DaySignInfo daySignInfo) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            // Like signUnpacking, this passes true for loading and has no parameter to change it.
            model.findSign("findSign", daySignInfo, mActivity, true, this);
        }
    }

    public void getTaskCoins(int eventType, boolean loading) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            // eventType is forwarded as a plain int; no range is checked here.
            model.getTaskCoins("getTaskCoins", eventType, loading, mActivity, this);
        }
    }

    public void findTaskWall(boolean loading) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.findTaskWall("findTaskWall", mActivity, loading, this);
        }
    }

    public void queryRechargeTask(boolean loading) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.queryRechargeTask("queryRechargeTask", mActivity, loading, this);
        }
    }

    public void rechargeTaskComplete(int taskCode, int position) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            // No loading flag is passed; taskCode and position follow the activity in that order.
            model.rechargeTaskComplete("rechargeTaskComplete", mActivity, taskCode, position, this);
        }
    }

    public void taskSignRemind(boolean loading, boolean isRemind) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            model.taskSignRemind("taskSignRemind", mActivity, loading, isRemind, this);
        }
    }

    public void openNotice(boolean loading, boolean open, TaskWallInfo taskWallInfo) {
        if (viewRef.get() != null) {
            FragmentActivity mActivity = viewRef.get().getMyActivity();
            // open and taskWallInfo follow loading in the model call, in the same order as this
            // method's parameters.
            model.openNotice("openNotice", mActivity, loading, open, taskWallInfo, this);
        }
    }

}
