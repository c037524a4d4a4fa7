/*
 * Sends product, payment-verification and turntable requests to the server, creating a new
 * RequestManager for each call and keeping no state between calls. Every method follows the same
 * order: build a manager whose callback hands the Result to the caller's ResultCallBack together
 * with an extra object, optionally show the loading dialog, then post a JSON body to a path
 * completed by Tools.getCompleteUrl. The extra object lets the caller tell replies apart. It is
 * null for lookups, the PurchaseInfo or raw order string for order checks, and the flag for
 * sign-in. The order checks edit the purchase JSON before posting.
 */
package com.elvirio.studio.pay.model;

import android.app.Activity;

import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.mvp.model.ResultCallBack;
import com.elvirio.studio.library.network.RequestManager;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.pay.entity.PurchaseInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayModel {
    /**
     * Posts an empty JSON array ("[]") to the product list endpoint; the reply reaches the caller
     * with a null extra object.
     */
    public void findProductInfos(String tag, Activity activity, boolean isDialog, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (isDialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/product/find");
        List<String> params = new ArrayList<>();
        requestManager.postAsync(url, new Gson().toJson(params));
    }


    /**
     * Same flow as findProductInfos, aimed at the coin product endpoint.
     */
    public void findProductInfos2(String tag, Activity activity, boolean isDialog, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (isDialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/product/coins/find");
        List<String> params = new ArrayList<>();
        requestManager.postAsync(url, new Gson().toJson(params));
    }

    /**
     * Verifies an in-app coin purchase, echoing the given PurchaseInfo back as the extra object so
     * the caller knows which purchase the reply is for.
     */
    public void inappOrderCheck(String tag, final PurchaseInfo purchaseInfo, String id, Activity activity, boolean isDialog, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, purchaseInfo);
            }
        });
        String orderData = purchaseInfo.getOriginalJson();
        // If the stored JSON cannot be parsed, the error is only logged and the original JSON is
        // posted without appOrderId.
        try {
            JSONObject jsonObject = new JSONObject(orderData);
            // JSONObject.put replaces any appOrderId already present in the purchase JSON.
            jsonObject.put("appOrderId", id);
            orderData = jsonObject.toString();
        } catch (JSONException e) {
            UIHelper.log("转换JSON出错了:" + e.getMessage());
        }
        if (isDialog) {
            requestManager.showDialog();
        }
        requestManager.postAsync(Tools.getCompleteUrl("api/pay/coins/android"), orderData);
    }

    /**
     * 订阅
     *
     * @param tag         TAG
     * @param purchaseInfo   原信息
     * @param id          appOrderId
     * @param activity    Context
     * @param isDialog    是否要显示加载对话框
     * @param resultCallBack CallBack
     */
    public void orderCheck(String tag, final PurchaseInfo purchaseInfo, String id, Activity activity, boolean isDialog, final ResultCallBack resultCallBack) {
        // Same steps as inappOrderCheck, but posted to the subscription endpoint.
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, purchaseInfo);
            }
        });
        String orderData = purchaseInfo.getOriginalJson();
        try {
            JSONObject jsonObject = new JSONObject(orderData);
            jsonObject.put("appOrderId", id);
            orderData = jsonObject.toString();
        } catch (JSONException e) {
            UIHelper.log("转换JSON出错了:" + e.getMessage());
        }
        if (isDialog) {
            requestManager.showDialog();
        }
        requestManager.postAsync(Tools.getCompleteUrl("api/pay/subscribe/android"), orderData);
    }

    /**
     * Reads the order string into a PurchaseInfo with Gson, sets the dialog flag and writes it
     * back out. Only fields that PurchaseInfo maps survive that round trip. The callback still
     * receives the untouched input string, not the posted body.
     */
    public void orderCheck(String tag, final String orderData, final boolean flag, Activity activity, boolean isDialog, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, orderData);
            }
        });
        PurchaseInfo purchaseInfo = new Gson().fromJson(orderData, PurchaseInfo.class);
        purchaseInfo.setSvipDialogFlag(flag);
        String orderData2 = new Gson().toJson(purchaseInfo);

        if (isDialog) {
            requestManager.showDialog();
        }
        requestManager.postAsync(Tools.getCompleteUrl("api/pay/subscribe/android"), orderData2);
    }

    /**
     * Each id is added only when it is non-empty, so an empty id leaves any existing appOrderId as
     * it was. On a parse failure the input string is posted unchanged.
     */
    public void orderCheck(String tag, final String orderData, String id, String turntableId, Activity activity, boolean isDialog, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, orderData);
            }
        });
        String orderData2 = orderData;
        try {
            JSONObject jsonObject = new JSONObject(orderData);
            if (!StringUtils.isEmpty(turntableId))
                jsonObject.put("id", turntableId);
            if (!StringUtils.isEmpty(id)) {
                jsonObject.put("appOrderId", id);
            }
            orderData2 = jsonObject.toString();
        } catch (JSONException e) {
            UIHelper.log("转换JSON出错了:" + e.getMessage());
        }
        if (isDialog) {
            requestManager.showDialog();
        }
        // The endpoint depends on turntableId alone. With turntableId "" and id "A1", the body
        // gains appOrderId "A1" and goes to the coin endpoint. With turntableId "7" it also gains
        // id "7" and goes to the turntable unpacking endpoint.
        requestManager.postAsync(Tools.getCompleteUrl(StringUtils.isEmpty(turntableId) ? "api/pay/coins/android" : "api/pay/turntable/unpacking"), orderData2);
    }

    /**
     * 查询大转盘玩家信息
     */
    public void findTurntableOwnerInfo(String tag, boolean isDialog, Activity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (isDialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/activity/turntable/owner/info");
        // An empty map serialises to "{}", an object body, unlike the "[]" array sent by the
        // product lookups.
        Map<String, Object> params = new HashMap<>();
        requestManager.postAsync(url, new Gson().toJson(params));
    }

    /**
     * 查询大转盘最后离开的奖励点
     */
    public void findOldestAwardInfo(String tag, boolean isDialog, Activity activity, final ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (isDialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/activity/turntable/find/oldest/awards");
        Map<String, Object> params = new HashMap<>();
        requestManager.postAsync(url, new Gson().toJson(params));
    }

    /**
     * 金币订阅签到
     */
    public void coinSubscribeSign(String tag, boolean isDialog, Activity activity, String flag, final ResultCallBack resultCallBack) {
        // The flag is both sent to the server and returned as the extra object, so the caller can
        // match each sign-in reply to its request.
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, flag);
            }
        });
        if (isDialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/activity/coins_subscribe/daily/sign");
        Map<String, Object> params = new HashMap<>();
        params.put("param", flag);
        requestManager.postAsync(url, new Gson().toJson(params));
    }
}
