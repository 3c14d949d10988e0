/*
 * Starts a contact download for the tapped company. A single progress dialog is created on first
 * use and reused, then shown. The company id from the cursor row is passed to the download along
 * with listeners that close the dialog.
 */
package com.cmcc.jx.ict.contact.more;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.cmcc.jx.ict.contact.contact.ContactUtil;
import com.cmcc.jx.ict.contact.widget.CommonProgressDialog;

class SyncCompanyItemClickListener implements AdapterView.OnItemClickListener {
	
	final DataSyncSettingsActivity activity;
	
	SyncCompanyItemClickListener(DataSyncSettingsActivity activity){
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
		if (null == activity.syncDialog) {
			activity.syncDialog = new CommonProgressDialog(activity);
			// The dialog cannot be dismissed by the user, so it stays up until the completion or
			// error listener closes it.
			activity.syncDialog.setCanceledOnTouchOutside(false);
			activity.syncDialog.setCancelable(false);
		}
		activity.syncDialog.show();
		ContactUtil.getInstance(activity.getApplicationContext())
				.downloadContacts(cursor.getString(cursor.getColumnIndex("company_id")),
				new SyncErrorListener(this),new SyncCompleteListener(this));
		activity.companyDialog.dismiss();
		
	}
}
