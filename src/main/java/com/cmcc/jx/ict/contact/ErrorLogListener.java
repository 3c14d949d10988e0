/*
 * Error listener for the crash-log upload: it skips a null error and never retries the upload.
 */
package com.cmcc.jx.ict.contact;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ErrorLogListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (volleyError != null) {
            volleyError.getMessage();
        }
    }
}
