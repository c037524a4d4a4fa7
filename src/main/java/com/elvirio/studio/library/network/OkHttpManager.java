/*
 * Builds OkHttp requests and runs them: GET with query parameters appended to the path, JSON POST
 * whose body may be AES-encrypted, and form POST. Each request gets a new client with the same
 * timeouts, plus the common headers from getGeneralHeaderParams. Calls run either blocking or
 * enqueued. Most entry points hand the raw Response or exception to a ResultCallback, while one
 * postSync overload parses the JSON envelope into a Result itself.
 */
package com.elvirio.studio.library.network;

import android.os.Build;
import android.os.LocaleList;

import com.elvirio.studio.library.BuildConfig;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.HeaderParam;
import com.elvirio.studio.library.entity.NormalParam;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.ThinkingStatisticsManager;
import com.elvirio.studio.library.utils.AesEncryptUtils;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.UIHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpManager {

    /**
     * Seconds; used for the connect, write and read timeouts of every client built in this class.
     */
    private int timeOut = 20;

    /**
     * enqueue returns at once and OkHttp calls back on its own worker thread, not the caller's;
     * the returned Call can be used to cancel.
     */
    public Call getAsync(String path, final ResultCallback callback) {
        final Call call = getCall(path);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (callback != null) callback.onError(e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (callback != null) callback.onResponse(response);
            }
        });
        return call;
    }

    /**
     * Each general parameter is appended as key=value, with "?" before the first when the path has
     * none and "&" after that, so "/a" with k1=v1 and k2=v2 becomes "/a?k1=v1&k2=v2".
     * getGeneralNormalParams currently returns an empty list, so the path is sent unchanged.
     */
    private Call getCall(String path) {
        List<NormalParam> generalNormalParams = getGeneralNormalParams(path);
        StringBuilder url = new StringBuilder(path);
        for (NormalParam normalParam : generalNormalParams) {
            url.append((url.toString().contains("?") ? "&" : "?") + normalParam.getKey() + "=" + normalParam.getValue());
        }
        Request.Builder builder = new Request.Builder();
        List<HeaderParam> generalHeaderParams = getGeneralHeaderParams();
        for (HeaderParam headerParam : generalHeaderParams) {
            builder.addHeader(headerParam.getKey(), headerParam.getValue());
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeOut, TimeUnit.SECONDS)//设置连接超时时间
                .writeTimeout(timeOut, TimeUnit.SECONDS)//设置写入超时时间
                .readTimeout(timeOut, TimeUnit.SECONDS)//设置读取超时时间
                .build();
        builder.url(url.toString());
        // header() replaces any earlier value for the name, whereas the addHeader calls above keep
        // duplicates.
        builder.header("Content-Type", "application/json;charset=UTF-8");
        return client.newCall(builder.build());
    }

    /**
     * 同步
     */
    public void postSync(String path, String json, boolean isEncrypt, final ResultCallback callback) {
        Call call = postJsonCall(path, json, isEncrypt, null);
        // A null call means encrypting the body failed, and the callback then gets onError with a
        // null exception.
        if (call != null) {
            try {
                // execute blocks the calling thread until a response arrives or a timeout throws,
                // which reaches the catch below.
                Response response = call.execute();
                if (callback != null) {
                    // The response is passed unread and unclosed, so the callback owns reading and
                    // closing its body.
                    callback.onResponse(response);
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        } else {
            callback.onError(null);
        }
    }

    /**
     * Form-encoded variant; postCall appends the general parameters to a non-null param list in
     * place. The returned Call has already been executed.
     */
    public Call postSync(String path, List<NormalParam> param, final ResultCallback callback) {
        Call call = postCall(path, param, null);
        try {
            Response response = call.execute();
            if (callback != null) callback.onResponse(response);
        } catch (Exception e) {
            if (callback != null) callback.onError(e);
        }
        return call;
    }

    /**
     * Only builds the Call; the caller must execute or enqueue it.
     */
    public Call postSync(String path, List<NormalParam> param) {
        return postCall(path, param, null);
    }

    /**
     * Parses the response itself instead of taking a callback, and reduces every failure to
     * Result(null, false).
     */
    public Result postSync(String path, String json, boolean isEncrypt) {
        try {
            Call call = postJsonCall(path, json, isEncrypt, null);
            if (call != null) {
                Response response = call.execute();
                // For a 2xx reply the body is read as an envelope of code, data, message and
                // success; opt* returns 0, "" or false for missing keys.
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code");
                    String data = jsonObject.optString("data");
                    // Only the data field is decrypted, and only when the caller asks for
                    // encryption and the build flag allows it.
                    if (isEncrypt && BuildConfig.ALLOW_ENCRYPTION) {
                        data = AesEncryptUtils.aesDecrypt(data, "YOUR_AES_KEY");
                    }
                    String message = jsonObject.optString("message");
                    boolean success = jsonObject.optBoolean("success");
                    return new Result(null, success, code, message, data);
                }
                // A non-2xx response is closed here and falls through to the failure result.
                response.close();
            }
        } catch (Exception e) {
            // Network, JSON and decryption errors all end up here and are only logged.
            UIHelper.log(e.getMessage());
        }
        return new Result(null, false);
    }

    /**
     * 异步
     */
    public void postAsync(String path, String json, boolean isEncrypt, final ResultCallback callback) {
        // Same as the blocking JSON post, but enqueued, so the method returns before any callback
        // runs.
        Call call = postJsonCall(path, json, isEncrypt, null);
        if (call != null) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (callback != null) {
                        callback.onResponse(response);
                    }
                }
            });
        } else {
            callback.onError(null);
        }
    }

    /**
     * Encryption errors are caught and turned into a null return, which every caller checks
     * instead of catching.
     */
    private Call postJsonCall(String url, String jsonData, boolean isEncrypt, List<HeaderParam> param) {
        String reqData;
        try {
            if (isEncrypt && BuildConfig.ALLOW_ENCRYPTION) {
                reqData = AesEncryptUtils.aesEncrypt(jsonData, "YOUR_AES_KEY");
            } else {
                reqData = jsonData;
            }
        } catch (Exception e) {
            UIHelper.log("数据加密失败:" + e.getMessage());
            return null;
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeOut, TimeUnit.SECONDS)//设置连接超时时间
                .writeTimeout(timeOut, TimeUnit.SECONDS)//设置写入超时时间
                .readTimeout(timeOut, TimeUnit.SECONDS)//设置读取超时时间
                .build();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), reqData);
        Request.Builder builder = new Request.Builder();
        List<HeaderParam> headerParam = getGeneralHeaderParams();
        // Extra headers from the caller would receive the general headers appended in place; every
        // caller passes null, so only the general headers are used.
        if (param == null) {
            param = headerParam;
        } else {
            param.addAll(headerParam);
        }
        if (param != null) {
            for (int i = 0; i < param.size(); i++) {
                builder.addHeader(param.get(i).getKey(), param.get(i).getValue());
            }
        }
        builder.header("Content-Type", "application/json;charset=UTF-8");
        Request request = builder.url(url)
                .post(requestBody)
                .build();
        return client.newCall(request);
    }

    /**
     * Body fields are the caller's parameters followed by the general ones, which are currently
     * none.
     */
    private Call postCall(String url, List<NormalParam> param, List<HeaderParam> head) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeOut, TimeUnit.SECONDS)//设置连接超时时间
                .writeTimeout(timeOut, TimeUnit.SECONDS)//设置写入超时时间
                .readTimeout(timeOut, TimeUnit.SECONDS)//设置读取超时时间
                .build();
        FormBody.Builder builder = new FormBody.Builder();
        List<NormalParam> generalParam = getGeneralNormalParams(url);
        if (param == null) {
            param = generalParam;
        } else {
            param.addAll(generalParam);
        }
        for (int i = 0; i < param.size(); i++) {
            builder.add(param.get(i).getKey(), param.get(i).getValue());
        }
        RequestBody requestBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        List<HeaderParam> headerParam = getGeneralHeaderParams();
        if (head == null) {
            head = headerParam;
        } else {
            head.addAll(headerParam);
        }
        if (head != null) {
            for (int i = 0; i < head.size(); i++) {
                requestBuilder.addHeader(head.get(i).getKey(), head.get(i).getValue());
            }
        }
        requestBuilder.header("Content-Type", "application/json;charset=UTF-8");
        Request request = requestBuilder.url(url)
                .post(requestBody)
                .build();
        return client.newCall(request);
    }

    /**
     * The enqueued and blocking paths here call exactly one of these methods per request.
     */
    public interface ResultCallback {
        void onError(Exception e);

        void onResponse(Response response);
    }

    /**
     * Every request carries fixed deviceId and attribution values, a constant versionCode, and the
     * locale's language and country. equipmentId, token and distinctId are added only when
     * non-empty.
     */
    private List<HeaderParam> getGeneralHeaderParams() {
        List<HeaderParam> paramList = new ArrayList<>();
        String token = AppUserManager.Instance().getServerToken();

        paramList.add(new HeaderParam("deviceId", "Android"));
        paramList.add(new HeaderParam("attribution", "biu"));
        String distinctId = ThinkingStatisticsManager.Instance().getDistinctId();
        if (!StringUtils.isEmpty(App.gaId))
            paramList.add(new HeaderParam("equipmentId", App.gaId));
        if (!StringUtils.isEmpty(token))
            paramList.add(new HeaderParam("token", token));
        if (!StringUtils.isEmpty(distinctId))
            paramList.add(new HeaderParam("distinctId", distinctId));
        paramList.add(new HeaderParam("versionCode", String.valueOf(202211031)));
        Locale locale;
        // From API 24 this is the first entry of the user's locale list; older versions fall back
        // to the JVM default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        // For a locale of en_US this gives locale "en" and country "US"; country is "" when the
        // locale has no region.
        paramList.add(new HeaderParam("locale", locale.getLanguage()));
        paramList.add(new HeaderParam("country", locale.getCountry()));
        return paramList;
    }

    /**
     * The path is ignored and the list is always empty, so no query or form parameters are ever
     * added.
     */
    private List<NormalParam> getGeneralNormalParams(String path) {
        return new ArrayList<>();
    }
}
