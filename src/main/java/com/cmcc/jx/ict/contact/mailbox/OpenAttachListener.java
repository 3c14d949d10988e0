/*
 * Opens one attachment from the compose screen. It asks FileOpenSelect for an Intent for the
 * attachment's local path and starts it, showing a toast when there is no Intent or no app can
 * handle it.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class OpenAttachListener implements View.OnClickListener {
	final AttachmentAdapter adapter;
	private int position;

	public OpenAttachListener(AttachmentAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		// position was fixed when the row was bound. AttachmentAdapter creates a new listener on
		// each bind, so after a removal this still points at the right entry.
		Intent intent = FileOpenSelect.openFile(adapter.activity
				.getApplicationContext(), adapter.activity.attachments.get(
				position).getLocalPath());
		// A null Intent is treated as a missing file.
		if (intent == null) {
			Toast.makeText(adapter.activity.getApplicationContext(), "文件不存在",
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				adapter.activity.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(adapter.activity.getApplicationContext(),
						"未检测到打开该文件的应用", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
