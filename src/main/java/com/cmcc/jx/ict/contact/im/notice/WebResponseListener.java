/*
 * A Volley success listener for WebActivity's string requests. onResponse passes the body
 * unchanged to handleResponse, which is public and not final.
 */
package com.cmcc.jx.ict.contact.im.notice;

import com.android.volley.Response;

/**
 * web view联网返回结果.
 */
class WebResponseListener implements Response.Listener<String> {
    final WebActivity activity;

    WebResponseListener(WebActivity activity) {
        this.activity = activity;
    }

    public void handleResponse(String response) {
    }

    @Override
    public void onResponse(String response) {
        handleResponse(response);
    }
}
