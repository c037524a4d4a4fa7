/*
 * Builds JSON bodies for the profile, login and register endpoints and posts each one
 * asynchronously through its own RequestManager, tagged and tied to the given activity. Each
 * response goes back to the ResultCallBack together with a per-call extra: the token for profile
 * info, the device id for login and null for register. Login and register can show the request
 * dialog before posting; the profile request never does.
 */
package com.elvirio.studio.sign.model;

import androidx.fragment.app.FragmentActivity;

import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.mvp.model.ResultCallBack;
import com.elvirio.studio.library.network.RequestManager;
import com.elvirio.studio.library.utils.Tools;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class SignModel {

    public void findUserBasicInfo(final String tag, final String token, final FragmentActivity activity, final ResultCallBack presenter) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result t) {
                // The token is returned as the second argument so the view can store it with the
                // user details.
                presenter.findDataCallBack(t, token);
            }
        });
        // The body is an empty JSON object "{}", and the token isn't put in the request here; it
        // only travels back with the result.
        String url = Tools.getCompleteUrl("api/person/center/whole");
        Map<String, Object> map = new HashMap<>();
        String json = new Gson().toJson(map);
        requestManager.postAsync(url, json);
    }

    public void login(final String tag, final String deviceId, final FragmentActivity activity, final boolean showDialog, final ResultCallBack presenter) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result t) {
                presenter.findDataCallBack(t, deviceId);
            }
        });
        Map<String, Object> map = new HashMap<>();
        map.put("identity", deviceId);
        // identityType 6 is sent by login and register alike; login puts the id under "identity",
        // register under "openId".
        map.put("identityType", 6);
        String json = new Gson().toJson(map);
        if (showDialog) {
            // The dialog is shown only when showDialog is true, before the post starts.
            requestManager.showDialog();
        }
        requestManager.postAsync(Tools.getCompleteUrl("api/auth/login"), json);
    }

    public void register(final String tag, final String openId, final int gender, final FragmentActivity activity, final boolean showDialog, final ResultCallBack presenter) {
        RequestManager requestManager = new RequestManager(tag, activity, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result t) {
                // The second callback argument is always null here, so a receiver can't read it.
                presenter.findDataCallBack(t, null);
            }
        });
        Map<String, Object> map = new HashMap<>();
        map.put("openId", openId);
        map.put("identityType", 6);
        map.put("gender", gender);
        // "attribution" is fixed to "biu", the same word the deep-link scheme uses in
        // SplashActivity.
        map.put("attribution", "biu");
        String json = new Gson().toJson(map);
        if (showDialog) {
            requestManager.showDialog();
        }
        requestManager.postAsync(Tools.getCompleteUrl("api/auth/register"), json);
    }

}
