/*
 * Commits the contact box text as a recipient when the selection grid is pressed. Text that
 * Util.isNumber accepts becomes a SimpleEmployee keyed by that text. Other text is accepted only
 * if it equals the name of the suggestion held in SMSActivity.mEmployeeHasChoose. The box is
 * emptied after any non-empty attempt.
 */
package com.cmcc.jx.ict.contact.contact.sms;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.cmcc.jx.ict.contact.ContactApplication.Selector;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;
import com.cmcc.jx.ict.contact.util.Util;

// Adds the contact typed in the input box when the selection grid is touched
class SmsInputTouchListener implements OnTouchListener {
    final SMSActivity activity;

    SmsInputTouchListener (SMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Only the initial press acts; moves and releases fall through untouched.
            case MotionEvent.ACTION_DOWN:
                String number = ((AutoCompleteTextView)activity.findViewById(R.id.editTextContact))
                        .getText().toString().trim();
                if (!TextUtils.isEmpty(number)) {
                    if (Util.isNumber(number)) {
                        // Duplicates are refused by matching the mobile or short number across all
                        // recipients.
                        if (activity.isAlreadySelected(number)) {
                            Toast.makeText(activity.getApplicationContext(), "该联系人已存在！",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // Mobile, short number and name all hold the typed text. Keying the
                            // map by that text lets both isAlreadySelected and the map spot
                            // repeats.
                            SimpleEmployee sEmp = new SimpleEmployee();
                            sEmp.setMobile_no(number);
                            sEmp.setShort_no(number);
                            sEmp.setName(number);
                            Selector.mSelectedEmployees.put(number, sEmp);
                            activity.mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Edited text fails this match: for example, picking a suggestion named
                        // Anna and then deleting back to Ann is rejected with the toast.
                        if (activity.mEmployeeHasChoose!=null && activity.mEmployeeHasChoose.getName().equals(number)) {
                            // Contacts picked from suggestions are keyed by contact_id, as the
                            // picker keys them, so a person picked both ways is one recipient.
                            Selector.mSelectedEmployees.put(activity.mEmployeeHasChoose.getId() , activity.mEmployeeHasChoose);
                            activity.mEmployeeHasChoose = null;
                            activity.mAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(activity.getApplicationContext(), "您输入的联系人不合法！",
                                Toast.LENGTH_LONG).show();
                        }
                    }

                    ((AutoCompleteTextView)activity.findViewById(R.id.editTextContact)).setText("");
                }
                break;
        }
        // Returning false leaves the event to the grid, so its own touch handling still runs.
        return false;
    }
}
