/*
 * When a company is tapped in the picker, reads its name and id from the adapter's cursor row. It
 * shows the name as the title, saves the id as the default caller display company and closes the
 * dialog.
 */
package com.cmcc.jx.ict.contact.more;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.cmcc.jx.ict.contact.ContactConfig;

class CompanyItemClickListener implements AdapterView.OnItemClickListener {
	
	final CallerDisplaySettingsActivity activity;
	
	CompanyItemClickListener(CallerDisplaySettingsActivity activity){
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
		activity.titleView.setText(cursor.getString(cursor.getColumnIndex("company_name")));
		ContactConfig.CallerDisplay.setDefaultCompanyID(cursor.getString(cursor.getColumnIndex("company_id")));
		activity.companyDialog.dismiss();		
	}
}
