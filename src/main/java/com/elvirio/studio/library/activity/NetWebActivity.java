/*
 * Shows a web page described by a WebInfo carried as JSON in the launching intent's data URI.
 * initViews parses it and sets the header title. It then calls initWebView, which configures the
 * WebView and loads the page URL after getAppendUrl adds session, locale and version query
 * parameters. No click handling is wired, and page load progress reaches the progress bar through
 * WebChromeClientImpl.
 */
package com.elvirio.studio.library.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvirio.studio.library.R;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.WebInfo;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.WebChromeClientImpl;
import com.google.gson.Gson;

import java.util.Locale;

public class NetWebActivity extends BaseActivity {

    private ProgressBar progressBar;
    private WebView mWebView;
    private WebInfo mWebInfo;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_web);
        return true;
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Caching is off, so every load fetches the page again from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);

        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setSaveFormData(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        mWebView.setWebChromeClient(new WebChromeClientImpl(progressBar));
        mWebView.setWebViewClient(new WebViewClient());
        // Exposes this activity to page scripts under the name javaCode.
        mWebView.addJavascriptInterface(this, "javaCode");
        mWebView.loadUrl(getAppendUrl(mWebInfo.getWebUrl()));
    }

    /**
     * Adds parameters after any query the URL already has; Uri.Builder encodes each value, so a
     * token with reserved characters stays intact.
     */
    private String getAppendUrl(String url) {
        String token = AppUserManager.Instance().getServerToken();
        int state = AppUserManager.Instance().getState();
        Locale locale;
        // LocaleList exists from Android N on, and its first entry is the user's top-priority
        // locale, e.g. language fr and country CA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        Uri.Builder builder = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("deviceId", "Android")
                .appendQueryParameter("token", token)
                .appendQueryParameter("locale", locale.getLanguage())
                .appendQueryParameter("country", locale.getCountry())
                .appendQueryParameter("state", String.valueOf(state))
                .appendQueryParameter("versionCode", String.valueOf(202211031));
        // equipmentId is added only when App.gaId holds a value, so the page must treat it as
        // optional.
        if (!StringUtils.isEmpty(App.gaId)) {
            builder.appendQueryParameter("equipmentId", App.gaId);
        }

        return builder.build().toString();
    }

    @Override
    public void initViews() {
        String webInfoJson = super.getIntent().getData().getQueryParameter("webInfoJson");
        TextView tv = super.findViewById(R.id.header_layout_content_tv);
        progressBar = super.findViewById(R.id.activity_web_view_pb);
        // Runs before initWebView, which reads mWebInfo and progressBar, so these assignments must
        // stay ahead of that call.
        mWebInfo = new Gson().fromJson(webInfoJson, WebInfo.class);
        mWebView = super.findViewById(R.id.activity_web_view);
        tv.setText(mWebInfo.getName());
        initWebView();
    }

    @Override
    public void initListener() {

    }

    @Override
    protected void onDelayClick(View v) {

    }
}
