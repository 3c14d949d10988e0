/*
 * Opens ContactDetailActivity for a tapped contact. It reads the "contact_id" column from the
 * cursor row the adapter returns and passes it with the row index as extras.
 */
package com.cmcc.jx.ict.contact.contact;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

class ContactItemClickListener implements AdapterView.OnItemClickListener {
    final ContactCommonActivity activity;

    ContactItemClickListener(ContactCommonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        // A CursorAdapter's getItem returns its cursor moved to this position, hence the cast.
        Cursor cursor = (Cursor) adapter.getItem(position);
        activity.startActivity(new Intent(activity, ContactDetailActivity.class).putExtra("contact_id",
                cursor.getString(cursor.getColumnIndex("contact_id"))).putExtra("position", position));
    }
}
