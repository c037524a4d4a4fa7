/*
 * Sends four backend requests as JSON POSTs. Each method builds a RequestManager with the caller's
 * dialog tag and activity, optionally shows its dialog, then posts to a URL built from a relative
 * path. Every response is forwarded to the given ResultCallBack with null as its second argument,
 * so callers must tell results apart by the Result itself.
 */
package com.elvirio.studio.message.model;

import android.app.Activity;

import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.mvp.model.ResultCallBack;
import com.elvirio.studio.library.network.RequestManager;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.message.utils.Tools;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class MessageModel {

    /**
     * Posts a body with a single param key holding the given string.
     */
    public void findRongUser(final String dialogTag, final String param, boolean showDialog, Activity activity, final ResultCallBack resultCallBack) {

        RequestManager requestManager = new RequestManager(dialogTag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        if (showDialog) {
            requestManager.showDialog();
        }

        // Uses the message module's Tools for the URL, while findProductInfos and
        // findTurntableOwnerInfo use the library's Tools.
        String url = Tools.getCompleteUrl("api/rongyun/find");
        HashMap<String, Object> params = new HashMap<>();
        params.put("param", param);

        requestManager.postAsync(url, new Gson().toJson(params));

    }

    public void sendMessage(final String dialogTag, final String receiverUserId, final String content, boolean translateFlag, String receiverLocale, boolean showDialog, Activity activity, final ResultCallBack resultCallBack) {

        RequestManager requestManager = new RequestManager(dialogTag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        if (showDialog) {
            requestManager.showDialog();
        }

        String url = Tools.getCompleteUrl("api/rongyun/v2/message/send");
        HashMap<String, Object> params = new HashMap<>();
        params.put("message", content);
        params.put("receiverUserId", receiverUserId);
        // A new random UUID is made per call, so two sends of the same content still carry
        // different msgId values.
        params.put("msgId", UUID.randomUUID().toString());
        // The translate flag is sent as the string "true" or "false", not as a JSON boolean.
        params.put("translateFlag", String.valueOf(translateFlag));
        // receiverLocale is left out of the body when it is null or empty, rather than sent blank.
        if (!StringUtils.isEmpty(receiverLocale)) {
            params.put("receiverLocale", receiverLocale);
        }
        requestManager.postAsync(url, new Gson().toJson(params));

    }

    public void findProductInfos(final String dialogTag, Activity activity, boolean showDialog, final ResultCallBack resultCallBack) {

        RequestManager requestManager = new RequestManager(dialogTag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        if (showDialog) {
            requestManager.showDialog();
        }

        String url = com.elvirio.studio.library.utils.Tools.getCompleteUrl("api/product/find");

        // The list is always empty, so the body is the JSON array [].
        List<String> productIds = new ArrayList<>();
        requestManager.postAsync(url, new Gson().toJson(productIds));
    }

    public void findTurntableOwnerInfo(final String dialogTag, boolean showDialog, Activity activity, final ResultCallBack resultCallBack) {

        RequestManager requestManager = new RequestManager(dialogTag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        if (showDialog) {
            requestManager.showDialog();
        }

        String url = com.elvirio.studio.library.utils.Tools.getCompleteUrl("api/activity/turntable/owner/info");

        // The map is always empty, so the body is the JSON object {}.
        HashMap<String, String> param = new HashMap<>();
        requestManager.postAsync(url, new Gson().toJson(param));
    }
}
