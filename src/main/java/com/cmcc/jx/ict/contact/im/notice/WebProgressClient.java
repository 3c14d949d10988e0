/*
 * Copies the WebView's loading progress, from 0 to 100, into WebActivity's progressBar and hides
 * the bar once a page reaches 100. Nothing in this class shows the bar again.
 */
package com.cmcc.jx.ict.contact.im.notice;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 设置webchromeclient, 观察网页加载进度.
 */
class WebProgressClient extends WebChromeClient {

    final WebActivity activity;

    WebProgressClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        activity.progressBar.setProgress(progress);
        if(progress == 100) {
            activity.progressBar.setVisibility(View.GONE);
        }
    }

}
