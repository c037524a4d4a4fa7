/*
 * Chrome client that drives an optional ProgressBar from page load progress and turns JavaScript
 * alert() calls into a native dialog titled with the app name.
 */
package com.elvirio.studio.library.utils;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.elvirio.studio.library.R;

/**
 * 显示加载进度和JS提示对话框的WebChromeClient
 */
public class WebChromeClientImpl extends WebChromeClient {

    /**
     * May be null; in that case progress updates are only passed on to the base class.
     */
    private ProgressBar progressBar;

    public WebChromeClientImpl() {
        this(null);
    }

    public WebChromeClientImpl(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (this.progressBar != null) {
            // At 100 the bar is hidden; any lower value makes it visible again, so the next page
            // load shows it again.
            if (newProgress == 100) {
                this.progressBar.setVisibility(View.GONE);
            } else {
                if (this.progressBar.getVisibility() == View.GONE) {
                    this.progressBar.setVisibility(View.VISIBLE);
                }
                this.progressBar.setProgress(newProgress);
            }
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsAlert(WebView view, String url,
                             final String message, final JsResult result) {
        AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
        b.setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(R.string.lab_confirm, null);
        // The JsResult is cancelled before the dialog shows, so the page's script resumes at once
        // instead of waiting for the confirm button; returning true stops WebView from showing its
        // own alert.
        result.cancel();
        b.show();
        return true;
    }
}
