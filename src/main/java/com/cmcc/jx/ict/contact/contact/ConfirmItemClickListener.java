/*
 * Opens ContactDetailActivity for a tapped confirm-list row. It takes the SimpleEmployee from the
 * list's adapter and passes its id as "contact_id" and the row index as "position".
 */
package com.cmcc.jx.ict.contact.contact;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;

class ConfirmItemClickListener implements AdapterView.OnItemClickListener {
    final ContactConfirmActivity activity;

    ConfirmItemClickListener(ContactConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item through the AdapterView's adapter, which yields the SimpleEmployee for
        // this position.
        Adapter adapter = parent.getAdapter();
        SimpleEmployee employee = (SimpleEmployee) adapter.getItem(position);
        activity.startActivity(new Intent(activity, ContactDetailActivity.class).putExtra("contact_id",
                employee.getId()).putExtra("position", position));
    }

}
