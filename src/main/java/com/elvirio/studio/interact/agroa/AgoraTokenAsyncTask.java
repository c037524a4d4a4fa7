/*
 * Gets a real-time messaging token from the backend on a background thread and hands it to a
 * listener on the main thread. doInBackground posts the user id and message as JSON. It keeps the
 * response data only when the request succeeds with code 200. onPostExecute then passes that
 * value, or null in every other case, to AgoraTokenListener.
 */
package com.elvirio.studio.interact.agroa;

import android.os.AsyncTask;

import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.network.OkHttpManager;
import com.elvirio.studio.library.utils.Tools;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取token
 */
public class AgoraTokenAsyncTask extends AsyncTask<String, Void, String> {

    private AgoraTokenListener agoraTokenListener;

    public AgoraTokenAsyncTask(AgoraTokenListener agoraTokenListener) {
        this.agoraTokenListener = agoraTokenListener;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Needs at least two arguments: strings[0] becomes userId and strings[1] becomes message.
        String url = Tools.getCompleteUrl("api/communication/real_time_message/token/get");
        Map<String, String> map = new HashMap<>();
        map.put("userId", strings[0]);
        map.put("message", strings[1]);
        String postStr = new Gson().toJson(map);

        Result tokenResult = new OkHttpManager().postSync(url, postStr, true);
        String rtmToken = null;
        if (tokenResult.isSuccess() && tokenResult.getCode() == 200) {
            rtmToken = tokenResult.getData();
        }
        return rtmToken;
    }

    @Override
    protected void onPostExecute(String token) {
        agoraTokenListener.getAgoraToken(token);
        super.onPostExecute(token);
    }

    public interface AgoraTokenListener {

        void getAgoraToken(String token);
    }
}
