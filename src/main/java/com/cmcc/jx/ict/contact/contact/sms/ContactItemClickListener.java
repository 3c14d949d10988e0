/*
 * Turns a tapped contact suggestion into the activity's pending choice. The cursor row is copied
 * into a new SimpleEmployee stored in SMSActivity.mEmployeeHasChoose, and its contact_name is
 * written into the contact box. SmsInputTouchListener later adds that choice only while the box
 * text still equals this name.
 */
package com.cmcc.jx.ict.contact.contact.sms;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;

import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;

class ContactItemClickListener implements OnItemClickListener {
    final SMSActivity activity;

    ContactItemClickListener (SMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        Cursor cursor = (Cursor)parent.getAdapter().getItem(position);
        // A new object is made on each tap, so an earlier pick that was never committed is simply
        // replaced.
        activity.mEmployeeHasChoose = new SimpleEmployee();
        activity.mEmployeeHasChoose.setEmail(cursor.getString(cursor
                .getColumnIndex("email")));
        activity.mEmployeeHasChoose.setId(cursor.getString(cursor
                .getColumnIndex("contact_id")));
        activity.mEmployeeHasChoose.setMobile_no(cursor.getString(cursor
                .getColumnIndex("mobile")));
        activity.mEmployeeHasChoose.setName(cursor.getString(cursor
                .getColumnIndex("contact_name")));
        activity.mEmployeeHasChoose.setShort_no(cursor.getString(cursor
                .getColumnIndex("short")));
        ((AutoCompleteTextView)activity.findViewById(R.id.editTextContact))
                .setText(cursor.getString(cursor
                        .getColumnIndex("contact_name")));
    }
}
