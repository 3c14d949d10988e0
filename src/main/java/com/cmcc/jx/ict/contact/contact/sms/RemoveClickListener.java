/*
 * Removes one recipient from the shared Selector.mSelectedEmployees map when its delete button is
 * tapped. It then redraws the grid of the SelectedEmployeeAdapter that created this listener.
 */
package com.cmcc.jx.ict.contact.contact.sms;

import android.view.View;
import android.view.View.OnClickListener;

import com.cmcc.jx.ict.contact.ContactApplication.Selector;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;

class RemoveClickListener implements OnClickListener {

    final SelectedEmployeeAdapter owner;

    private SimpleEmployee empHasSelected;

    public RemoveClickListener(SelectedEmployeeAdapter owner, SimpleEmployee emp) {
        this.owner = owner;
        this.empHasSelected = emp;
    }

    @Override
    public void onClick(View v) {
        for (String key : Selector.mSelectedEmployees.keySet()) {
            // Matches on the stored value, since the key may be the contact_id or the typed
            // number.
            if (Selector.mSelectedEmployees.get(key).equals(empHasSelected)) {
                Selector.mSelectedEmployees.remove(key);
                // Only the first matching entry is removed; stopping here also avoids iterating
                // further over a key set that was just changed.
                break;
            }
        }
        owner.notifyDataSetChanged();
    }

}
