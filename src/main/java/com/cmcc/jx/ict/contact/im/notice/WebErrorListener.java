/*
 * A Volley error callback for WebActivity. onErrorResponse does nothing, so a failed request gives
 * the user no message.
 */
package com.cmcc.jx.ict.contact.im.notice;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 错误监听,暂时不提示.
 */
class WebErrorListener implements Response.ErrorListener {

    final WebActivity activity;

    WebErrorListener(WebActivity webActivity) {
        this.activity = webActivity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
