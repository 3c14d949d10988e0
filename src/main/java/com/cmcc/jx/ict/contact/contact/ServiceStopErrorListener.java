/*
 * Handles a failed Volley request of a contact update the same way completion is handled. It
 * closes the version cursor if it is still open and stops the service behind the query handler, so
 * a failed sync does not leave that service running.
 */
package com.cmcc.jx.ict.contact.contact;

import android.database.Cursor;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ServiceStopErrorListener implements Response.ErrorListener {

    final UpdateQueryHandler queryHandler;
    private final Cursor cursor;

    ServiceStopErrorListener(UpdateQueryHandler queryHandler, Cursor cursor) {
        this.queryHandler = queryHandler;
        this.cursor = cursor;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        queryHandler.service.stopSelf();
    }
}
