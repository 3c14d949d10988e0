/*
 * Receives the result of an asynchronous version-table query and starts the contact update for a
 * ContactUpdateService. For a QUERY_CONTACT_VERSION result it copies the stored department and
 * employee versions into the service's fields. It then passes them to updateContacts, together
 * with error and completion listeners that close the cursor and stop the service. The cursor
 * therefore stays open until one of those listeners runs.
 */
package com.cmcc.jx.ict.contact.contact;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.cmcc.jx.ict.contact.provider.ProviderHandler;

class UpdateQueryHandler extends AsyncQueryHandler {

    final ContactUpdateService service;

    public UpdateQueryHandler(ContactUpdateService service,
                              ContentResolver contentResolver) {
        super(contentResolver);
        this.service = service;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        switch (token) {
            case ProviderHandler.QUERY_CONTACT_VERSION:
                // With no cursor or no row, no update starts, and this handler closes nothing and
                // stops nothing.
                if (cursor != null && cursor.moveToNext()) {
                    service.departmentVersion = cursor.getString(cursor
                            .getColumnIndex("department_version"));
                    service.employeeVersion = cursor.getString(cursor
                            .getColumnIndex("employee_version"));
                    // Both listeners receive this cursor, so whichever of them runs closes it.
                    ContactUtil.getInstance(service.getApplicationContext())
                            .updateContacts(
                                    service.companyId,
                                    service.employeeVersion,
                                    service.departmentVersion,
                                    new ServiceStopErrorListener(this, cursor),
                                    new ServiceStopCompleteListener(this, cursor));
                }
                break;

            default:
                break;
        }
    }

}
