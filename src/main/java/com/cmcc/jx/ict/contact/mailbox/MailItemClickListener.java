/*
 * Opens the detail screen for a tapped mail row. It copies the row's columns from the adapter's
 * cursor into a MailEntity and passes that entity as the "mail" extra when starting
 * MailDetailActivity.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.cmcc.jx.ict.contact.mailbox.bean.MailEntity;

class MailItemClickListener implements AdapterView.OnItemClickListener {
	final MailBoxFragment fragment;
	
	MailItemClickListener(MailBoxFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For a CursorAdapter, getItem returns the shared cursor already moved to this row, so the
		// column reads below all come from the tapped mail.
		Cursor cursor = (Cursor) parent.getAdapter()
				.getItem(position);

		if (cursor != null) {
			MailEntity mailEntity = new MailEntity();
			mailEntity.setId(cursor.getString(cursor
					.getColumnIndex("messageid")));
			mailEntity.setUid(cursor.getString(cursor
					.getColumnIndex("uid")));
			mailEntity.setFrom(cursor.getString(cursor
					.getColumnIndex("sender")));
			mailEntity.setTo(cursor.getString(cursor
					.getColumnIndex("receiver")));
			mailEntity.setCc(cursor.getString(cursor
					.getColumnIndex("cc")));
			mailEntity.setContent(cursor.getString(cursor
					.getColumnIndex("content")));
			mailEntity.setSubject(cursor.getString(cursor
					.getColumnIndex("subject")));
			mailEntity.setDate(cursor.getLong(cursor
					.getColumnIndex("senddate")));
			mailEntity.setHasAttach(cursor.getInt(cursor
					.getColumnIndex("attachment")) == 1);

			// The fragment starts the activity, so the detail screen is launched from the
			// fragment's host activity.
			fragment.startActivity(new Intent(fragment.getActivity(), MailDetailActivity.class).putExtra("mail",
					mailEntity));
		}
	}
}
