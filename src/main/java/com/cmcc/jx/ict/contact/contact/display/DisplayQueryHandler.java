/*
 * Receives the results of ProviderHandler's lookups and writes them into the service's shared
 * detail. An employee lookup that finds nothing chains into a junk-mark lookup by number. Either
 * result sets the detail type, and once the type is no longer the default, the handler asks the
 * service to show the popup.
 */
package com.cmcc.jx.ict.contact.contact.display;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.cmcc.jx.ict.contact.ContactConfig;
import com.cmcc.jx.ict.contact.provider.ProviderHandler;

class DisplayQueryHandler extends AsyncQueryHandler {

    final ContactDisplayService service;


    DisplayQueryHandler(ContactDisplayService service, ContentResolver cr) {
        super(cr);
        this.service = service;
    }


    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // The detail may have been cleared by dismissView before this callback ran.
        if (service.detail == null) {
            service.detail = new ContactDisplayDetail();
        }

        switch (token) {
            case ProviderHandler.QUERY_EMPLOYEE:
                if (cursor == null || cursor.getCount() <= 0) {
                    if (service.detail == null || service.detail.getNumber() == null) {
                        return;
                    }
                    // Uses the stored number, which still has any +86 prefix the employee query
                    // dropped; the break then reaches the show check, which does nothing while the
                    // type is still the default.
                    service.providerHandler.asyncQueryBlackDetailByNumber(service.detail.getNumber());
                    break;
                }
                // Prefers the row from the configured default company and falls back to the first
                // row; e.g. rows for companies A and B, with B as the default, select B.
                boolean selected = false;
                while (!selected && cursor.moveToNext()) {
                    if (cursor.getString(cursor.getColumnIndex("company_id"))
                            .equals(ContactConfig.CallerDisplay.getDefaultCompanyID())) {
                        selected = true;
                        break;
                    }
                }
                if (!selected) {
                    cursor.moveToPosition(0);
                }
                // A nonempty id means an earlier employee result already filled this detail, so
                // showView updates the window rather than adding it again.
                service.detail.setUpdate(!TextUtils.isEmpty(service.detail.getId()));
                service.detail.setId(cursor.getString(cursor
                        .getColumnIndex("_id")));
                service.detail.setDepartment(cursor.getString(cursor
                        .getColumnIndex("department_name")));
                service.detail.setMobileNum(cursor.getString(cursor
                        .getColumnIndex("mobile")));
                service.detail.setShortNum(cursor.getString(cursor
                        .getColumnIndex("short")));
                service.detail.setPost(cursor.getString(cursor
                        .getColumnIndex("post")));
                service.detail.setName(cursor.getString(cursor
                        .getColumnIndex("contact_name")));
                service.detail.setTypeChange(service.detail.getType() == ContactDisplayDetail.TYPE_BLACK);
                service.detail.setType(ContactDisplayDetail.TYPE_COMPANY);
                // Junk-mark fields are reset so a company result does not carry counts from an
                // earlier black result.
                service.detail.setCount(0);
                service.detail.setAreaCode(0);
                break;
            case ProviderHandler.QUERY_BLACK:
                if (cursor != null && cursor.moveToNext()) {
                    // A nonzero count means an earlier junk-mark result already filled this
                    // detail.
                    service.detail.setUpdate(service.detail.getCount() != 0);
                    service.detail.setCount(cursor.getInt(cursor
                            .getColumnIndex("count")));
                    service.detail.setAreaCode(cursor.getInt(cursor
                            .getColumnIndex("areacode")));
                    // Contact fields are blanked so nothing from a company match remains on a
                    // black result.
                    service.detail.setId("");
                    service.detail.setDepartment("");
                    service.detail.setMobileNum("");
                    service.detail.setShortNum("");
                    service.detail.setPost("");
                    service.detail.setName("");
                    service.detail.setTypeChange(service.detail.getType() == ContactDisplayDetail.TYPE_COMPANY);
                    service.detail.setType(ContactDisplayDetail.TYPE_BLACK);
                }
                break;
        }
        if (service.detail != null && service.detail.getType() != ContactDisplayDetail.TYPE_DEFAULT) {
            service.showView();
        }
    }
}
