/*
 * Runs when a contact update completes. It closes the version cursor the update started from, if
 * that cursor is still open, and then stops the ContactUpdateService held by the query handler.
 */
package com.cmcc.jx.ict.contact.contact;

import android.database.Cursor;

class ServiceStopCompleteListener implements
        ContactUtil.onContactCompleteListener {

    final UpdateQueryHandler queryHandler;
    private final Cursor cursor;

    ServiceStopCompleteListener(UpdateQueryHandler queryHandler, Cursor cursor) {
        this.queryHandler = queryHandler;
        this.cursor = cursor;
    }

    @Override
    public void onComplete() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        queryHandler.service.stopSelf();
    }
}
