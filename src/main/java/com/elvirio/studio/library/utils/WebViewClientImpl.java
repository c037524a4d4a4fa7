/*
 * Keeps http and https pages inside the WebView and hands URLs with other schemes to an
 * ACTION_VIEW intent, finishing the hosting activity unless the URL asks it not to.
 */
package com.elvirio.studio.library.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvirio.studio.library.application.App;

public class WebViewClientImpl extends WebViewClient {

    public Activity activity;

    public WebViewClientImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (!url.startsWith("biu") && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // finishFlag defaults to true: a URL without it, or with finishFlag=true, closes the
            // activity after the launch, while finishFlag=false keeps it open.
            boolean finish = uri.getBooleanQueryParameter("finishFlag", true);
            //从Application Context启动Activity需要FLAG_ACTIVITY_NEW_TASK
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.mContext.startActivity(intent);
            if (finish) {
                activity.finish();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, for example when no activity handles the intent; the
        // default loading decision is returned then.
        return super.shouldOverrideUrlLoading(view, url);
    }

}
