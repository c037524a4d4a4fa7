/*
 * Connects views to PayModel. Each public method takes the host activity from the attached view
 * and calls the matching model method with a fixed tag. The PurchaseInfo orderCheck, the string
 * orderCheck and orderCheckPrize all use the tag "orderCheck". A result handler can tell them
 * apart only by the extra object, a PurchaseInfo for the first and the order string for the other
 * two.
 */
package com.elvirio.studio.pay.presenter;

import androidx.fragment.app.FragmentActivity;

import com.elvirio.studio.library.mvp.presenter.BasePresenter;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.pay.entity.PurchaseInfo;
import com.elvirio.studio.pay.model.PayModel;

/**
 * Each request method runs only while viewRef.get() returns non-null. Otherwise it returns with no
 * request and no callback. The presenter itself is passed as the ResultCallBack, so every result
 * comes back here with the tag string given as the first argument.
 */
public class PayPresenter extends BasePresenter<IBaseView> {

    /**
     * Created once in the constructor and reused for every request; PayModel holds no fields, so
     * sharing it carries no per-request state.
     */
    private PayModel model;

    public PayPresenter() {
        super();
        model = new PayModel();
    }

    public void findProductInfos(boolean isDialog) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.findProductInfos("findProductInfos", activity, isDialog, this);
        }
    }

    /**
     * The tag here is "findProductInfo2", not the model's method name, so result handling must
     * match this exact string.
     */
    public void findProductInfo2(boolean isDialog) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.findProductInfos2("findProductInfo2", activity, isDialog, this);
        }
    }

    public void inappOrderCheck(PurchaseInfo purchaseInfo, String appOrderId, boolean isDialog) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.inappOrderCheck("inappOrderCheck", purchaseInfo, appOrderId, activity, isDialog, this);
        }
    }

    public void orderCheck(PurchaseInfo purchaseInfo, String appOrderId, boolean isDialog) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.orderCheck("orderCheck", purchaseInfo, appOrderId, activity, isDialog, this);
        }
    }

    /**
     * The flag is written into the posted purchase JSON, while the result's extra object is the
     * original orderData string.
     */
    public void orderCheck(final String orderData, final boolean flag, boolean isDialog) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.orderCheck("orderCheck", orderData, flag, activity, isDialog, this);
        }
    }

    /**
     * An empty turntableId sends this to the coin verification endpoint instead of turntable
     * unpacking, still under the tag "orderCheck".
     */
    public void orderCheckPrize(final String orderData, String id, String turntableId, boolean isDialog) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.orderCheck("orderCheck", orderData, id, turntableId, activity, isDialog, this);
        }
    }

    /**
     * 查询大转盘 玩家信息
     */
    public void findTurntableOwnerInfo(boolean isDialog) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.findTurntableOwnerInfo("findTurntableOwnerInfo", isDialog, activity, this);
        }
    }

    /**
     * 查询大转盘最后离开的奖励点
     */
    public void findOldestAwardInfo(boolean isDialog) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            model.findOldestAwardInfo("findOldestAwardInfo", isDialog, activity, this);
        }
    }

    /**
     * 金币订阅签到
     */
    public void coinSubscribeSign(boolean isDialog, String flag) {
        if (viewRef.get() != null) {
            FragmentActivity activity = viewRef.get().getMyActivity();
            // The flag returns as the result's extra object, so the view can tell concurrent
            // sign-in replies apart.
            model.coinSubscribeSign("coinSubscribeSign", isDialog, activity, flag, this);
        }
    }

}
