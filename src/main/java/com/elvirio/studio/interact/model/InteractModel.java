/*
 * Sends the app's interaction requests to the server: chat message filtering, chat refresh, the
 * gift list, gift giving, real-time video tokens, the gift backpack, abnormal-listen reports and
 * anchor call limits. Each method creates its own RequestManager from the caller's tag and
 * activity and may show a loading dialog. It then resolves a relative path with
 * Tools.getCompleteUrl, turns a parameter map into JSON with Gson and posts it asynchronously. The
 * Result is passed to the caller's ResultCallBack together with either null or an object captured
 * from the request. No state is kept between calls.
 */
package com.elvirio.studio.interact.model;

import android.app.Activity;

import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.entity.GiftInfo;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.mvp.model.ResultCallBack;
import com.elvirio.studio.library.network.RequestManager;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InteractModel {


    /**
     * Sends a chat message to the channel filter endpoint. The reply reaches resultCallBack with a
     * null extra, so the caller matches it by the tag it passed in.
     */
    public void commentFilter(String tag, String channelId, String value, String receiverUserId, boolean showDialog, Activity activity, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // The dialog is requested before postAsync, so it is already showing while the request is
        // in flight.
        if (showDialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/rongyun/message/channel/filter");
        Map<String, Object> map = new HashMap<>();
        map.put("message", value);
        map.put("receiverUserId", receiverUserId);
        map.put("channelId", channelId);
        // A new random UUID is made on each call, so sending the same text twice gives two
        // different msgId values.
        map.put("msgId", UUID.randomUUID().toString());
        requestManager.postAsync(url, new Gson().toJson(map));
    }


    /**
     * isFirst also acts as the dialog flag: only a call with isFirst true shows a loading dialog,
     * and later refreshes run silently.
     */
    public void getNewCallData(String tag, String channelId, boolean isFirst, Activity activity, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (isFirst) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/communication/refresh/chat");
        Map<String, Object> map = new HashMap<>();
        map.put("channelId", channelId);
        requestManager.postAsync(url, new Gson().toJson(map));
    }


    /**
     * Requests the gift list. It takes no parameters and never shows a dialog.
     */
    public void findGifts(String tag, Activity activity, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        String url = Tools.getCompleteUrl("api/gift/list");
        Map<String, Object> map = new HashMap<>();
        // Gson turns the empty HashMap into "{}", so the endpoint always gets an empty JSON
        // object.
        requestManager.postAsync(url, new Gson().toJson(map));
    }


    /**
     * The json body is built by the caller and posted unchanged. giftInfo is not sent; it is
     * captured only so the callback can return it with the Result and the receiver knows which
     * gift the reply is for.
     */
    public void giftGive(String tag, String json, GiftInfo giftInfo,
                         boolean showDialog, Activity activity, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, giftInfo);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/gift/v2/give");
        requestManager.postAsync(url, json);
    }


    /**
     * Token request for an explicit caller, answer and channelId pair. Its Result comes back with
     * a null extra.
     */
    public void findRtcToken(String tag, Activity activity, String caller, String answer, String channelId,
                             boolean showDialog, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/communication/real_time_video/token/get");
        Map<String, Object> map = new HashMap<>();
        map.put("caller", caller);
        map.put("answer", answer);
        map.put("channelId", channelId);
        requestManager.postAsync(url, new Gson().toJson(map));
    }


    /**
     * This overload takes the answer from basicInfo.getUserId(), so basicInfo must be non-null
     * before the request is built. It sends no channelId, and it returns basicInfo alongside the
     * Result.
     */
    public void findRtcToken(String tag, Activity activity, String caller, BasicInfo basicInfo,
                             String callPath,
                             boolean showDialog, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, basicInfo);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/communication/real_time_video/token/get");
        Map<String, Object> map = new HashMap<>();
        map.put("caller", caller);
        map.put("answer", basicInfo.getUserId());
        // callPath is added only when StringUtils.isEmpty says it is not empty. Otherwise the key
        // is left out of the JSON instead of being sent blank.
        if (!StringUtils.isEmpty(callPath)) {
            map.put("callPath", callPath);
        }
        requestManager.postAsync(url, new Gson().toJson(map));
    }


    /**
     * The tag comes from the caller rather than being fixed. The request body is an empty JSON
     * object.
     */
    public void findUserGiftPackage(String tag, Activity activity, boolean showDialog, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/gift/find/backpack");
        Map<String, Object> map = new HashMap<>();
        requestManager.postAsync(url, new Gson().toJson(map));
    }


    /**
     * Reports the anchor user and channel together. The reply is handed back with a null extra.
     */
    public void abnormalListen(String tag, String anchorUserId, String channelId,
                               boolean showDialog, Activity activity, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/anchor/abnormal/listen");
        Map<String, Object> map = new HashMap<>();
        map.put("anchorUserId", anchorUserId);
        map.put("channelId", channelId);
        requestManager.postAsync(url, new Gson().toJson(map));
    }

    /**
     * Posts an empty JSON object and never shows a dialog. The Result arrives with a null extra.
     */
    public void anchorCallLimit(String tag, Activity activity, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        String url = Tools.getCompleteUrl("api/anchor_block/call_limit");
        Map<String, Object> map = new HashMap<>();
        requestManager.postAsync(url, new Gson().toJson(map));
    }
}
