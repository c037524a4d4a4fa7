/*
 * Sends three kinds of POST request to the server and hands each Result back through a
 * ResultCallBack. Each method builds a full URL with Tools.getCompleteUrl, serializes a parameter
 * map to a JSON body with Gson, and posts it asynchronously through a RequestManager created for
 * that one call. The RequestManager's anonymous callback forwards the Result, passing the
 * BasicInfo for the token request and null for the other two. When showDialog is true, the loading
 * dialog is requested before the post starts.
 */
package com.elvirio.studio.search.model;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.entity.PageParam;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.mvp.model.ResultCallBack;
import com.elvirio.studio.library.network.RequestManager;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.search.entity.DiscoverTabType;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class DiscoverModel {

    public void findDiscovers(String tag, int pageNo, int pageSize, DiscoverTabType tabType, FragmentActivity myActivity, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, myActivity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        String url = Tools.getCompleteUrl("api/user/search/paging/discover");

        // New sends 1 and Popular sends 2. Any other tab, including a null tabType since only ==
        // is used, sends 5.
        int type;//1:new, 2:popular
        if (tabType == DiscoverTabType.New) {
            type = 1;
        } else if (tabType == DiscoverTabType.Popular) {
            type = 2;
        } else {
            type = 5;
        }

        // The body holds two keys: "page", with the serialized PageParam nested as an object, and
        // "type", with the number chosen above.
        PageParam pageParam = new PageParam(pageNo, pageSize);
        Map<String, Object> params = new HashMap<>();
        params.put("page", pageParam);
        params.put("type", type);
        String json = new Gson().toJson(params);
        requestManager.postAsync(url, json);
    }

    public void findRtcToken(String tag, Activity activity, String callerId, BasicInfo info, String callPath, boolean showDialog, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // The BasicInfo goes back with the result so the caller knows which user the token
                // was requested for.
                resultCallBack.findDataCallBack(result, info);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/communication/real_time_video/token/get");
        Map<String, Object> params = new HashMap<>();
        params.put("caller", callerId);
        // info must not be null, because its user id fills the "answer" field.
        params.put("answer", info.getUserId());
        // callPath is left out of the body entirely when StringUtils.isEmpty reports it empty.
        if (!StringUtils.isEmpty(callPath)) {
            params.put("callPath", callPath);
        }
        String json = new Gson().toJson(params);
        requestManager.postAsync(url, json);
    }

    public void findMaxSvipCheck(String tag, Activity activity, boolean showDialog, ResultCallBack resultCallBack) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (showDialog) {
            requestManager.showDialog();
        }
        String url = Tools.getCompleteUrl("api/activity/svip_max/rewards/check");
        // The map is left empty, so Gson writes the body as "{}".
        Map<String, String> params = new HashMap<>();
        String json = new Gson().toJson(params);
        requestManager.postAsync(url, json);
    }

}
