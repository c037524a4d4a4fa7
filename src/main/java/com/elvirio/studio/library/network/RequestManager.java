/*
 * Runs one screen's requests through OkHttpManager and delivers each outcome as a Result to the
 * screen's callback on the UI thread. Worker-thread responses are first moved to the UI thread via
 * the activity. The body is then parsed from the JSON envelope, with data decrypted when the build
 * flag allows. The loading dialog is dismissed, and the Result goes to the callback unless its
 * code starts with "85".
 */
package com.elvirio.studio.library.network;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.studio.library.BuildConfig;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.utils.AesEncryptUtils;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.library.view.LoadingDialog;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 网络请求管理
 */

public class RequestManager {

    public void showDialog() {
        showDialog(false);
    }

    /**
     * Committing with state loss lets the dialog be added even after the activity saved its state;
     * the cast requires the activity to be a FragmentActivity.
     */
    public void showDialog(boolean isTransparent) {
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTransparent", isTransparent);
        loadingDialog.setArguments(bundle);
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(loadingDialog, "loadingDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * Clearing the field makes a second dismiss, or one without a prior show, a no-op.
     */
    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    public interface ResultCallback {
        void findDataCallBack(Result result);
    }

    private Activity activity;
    private ResultCallback callback;
    private String tag;
    private LoadingDialog loadingDialog;

    public RequestManager(String tag, Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.tag = tag;
    }

    /**
     * Runs on the UI thread. An empty body gives a failure Result, and an object with code or data
     * is read as the envelope.
     */
    private void requestSuccess(String data) {
        try {
            if (TextUtils.isEmpty(data)) {
                requestResult(new Result(tag, false));
            } else {
                JSONObject jsonObject = new JSONObject(data);
                Result result;
                if (jsonObject.has("code") || jsonObject.has("data")) {
                    int code = jsonObject.optInt("code");
                    String value = jsonObject.optString("data");
                    String message = jsonObject.optString("message");
                    boolean success = jsonObject.optBoolean("success");
                    if (BuildConfig.ALLOW_ENCRYPTION) {
                        value = AesEncryptUtils.aesDecrypt(value, "YOUR_AES_KEY");
                    }
                    result = new Result(tag, success, code, message, value);
                    UIHelper.log("network request result:(" + tag + ")=>>" + result);
                } else {
                    // Any other JSON object counts as success with code 200 and the raw body as
                    // data; for example {"items":[]}.
                    result = new Result(tag, true, 200, data);
                }
                requestResult(result);
            }
        } catch (Exception e) {
            // Non-JSON text or a decryption error also becomes a failure Result carrying the tag.
            requestResult(new Result(tag, false));
        } finally {
            UIHelper.log("tag：" + tag + "--data：" + data);
        }
    }

    /**
     * OkHttp reports on a worker thread, so the failure is posted to the UI thread before the
     * dialog and callback are touched.
     */
    public void requestError() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Result result = new Result(tag, false);
                requestResult(result);
            }
        });
    }

    public void requestResult(final String resultStr) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestSuccess(resultStr);
            }
        });
    }

    public void getAsync(String url) {
        OkHttpManager okHttpManager = new OkHttpManager();
        okHttpManager.getAsync(url, new OkHttpCallback());
    }

    /**
     * Defaults to encrypting the request body.
     */
    public void postAsync(String url, String json) {
        postAsync(url, json, true);
    }

    /**
     * isDecrypt is passed on as the encrypt flag for the request body; decrypting the response
     * depends only on the build flag in requestSuccess.
     */
    public void postAsync(String url, String json, boolean isDecrypt) {
        UIHelper.log("network request data:(" + tag + ")==>url=" + url);
        UIHelper.log("network request data:(" + tag + ")==>body=" + json);
        OkHttpManager okHttpManager = new OkHttpManager();
        okHttpManager.postAsync(url, json, isDecrypt, new OkHttpCallback());
    }

    public void requestResult(Result result) {
        dismissDialog();
        // Example: code 8501 gives "8501", which starts with "85", so the app restarts at the
        // splash screen and the callback is skipped. Code 200 is delivered normally.
        if (String.valueOf(result.getCode()).startsWith("85")) {
            ((App) App.mContext).exitAppStartSplash();
        } else {
            if (callback != null) callback.findDataCallBack(result);
        }
    }

    public class OkHttpCallback implements OkHttpManager.ResultCallback {
        @Override
        public void onError(Exception e) {
            UIHelper.log("network request error:(" + tag + ")" + (e != null ? e.getMessage() : null));
            requestError();
        }

        @Override
        public void onResponse(Response response) {
            if (response.isSuccessful()) {
                try {
                    // string() reads the whole body on the worker thread, before the hop to the UI
                    // thread.
                    String body = response.body().string();
                    requestResult(body);
                } catch (Exception e) {
                    requestError();
                }
            } else {
                response.close();
                requestError();
            }
        }
    }
}
