/*
 * Runs a one-minute countdown for one target id that starts as soon as it is constructed. It logs
 * every ten seconds. When it ends, it removes itself from UserMsgManager and posts an empty JSON
 * object to the un-reply report endpoint, with no result callback.
 */
package com.elvirio.studio.library.utils;

import com.elvirio.studio.library.BuildConfig;
import com.elvirio.studio.library.manager.UserMsgManager;
import com.elvirio.studio.library.network.OkHttpManager;
import com.google.gson.Gson;

import java.util.HashMap;

/**
* 定时器
*/
public class ContactRegularlyUtil extends android.os.CountDownTimer {
    private String targetId;

    public ContactRegularlyUtil(String targetId) {
        // Sixty seconds in total with a tick every ten seconds, so onTick fires about six times
        // before onFinish.
        super(60000, 10000);
        this.targetId = targetId;
        super.start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        UIHelper.log("ContactRegularlyUtil millisUntilFinished = " + millisUntilFinished);
    }

    @Override
    public void onFinish() {
        UserMsgManager.Instance().removeCountDown(targetId);

        // 上报本身不回复
        String unReplyUrl = Tools.getCompleteUrl(Constants.REPORT_UN_REPLY_URL);
        OkHttpManager httpManager = new OkHttpManager();
        HashMap<String, String> unReplyParam = new HashMap<>();
        // An empty map serializes to "{}", so the report carries no fields of its own.
        String unReplyJson = new Gson().toJson(unReplyParam);
        httpManager.postAsync(unReplyUrl, unReplyJson, BuildConfig.ALLOW_ENCRYPTION, null);
    }
}
