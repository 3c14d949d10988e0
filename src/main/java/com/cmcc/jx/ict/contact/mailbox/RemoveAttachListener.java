/*
 * Removes one attachment from the compose screen. It deletes the entry at the row's position from
 * MailSendActivity.attachments, redraws the list, and updates the count label or hides the
 * attachment area.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.view.View;

class RemoveAttachListener implements View.OnClickListener {
	final AttachmentAdapter adapter;
	private int position;

	public RemoveAttachListener(AttachmentAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		// remove(int) deletes by index. The index stays valid because the notify call below
		// rebinds every row with new listeners.
		adapter.activity.attachments.remove(position);
		adapter.notifyDataSetChanged();
		// With the last attachment gone, the whole container is hidden, and the count text is left
		// as it was.
		if (adapter.activity.attachments.size() == 0) {
			adapter.activity.attachContainer.setVisibility(View.GONE);
		} else {
			adapter.activity.attachCountText.setText("附件:共"
					+ adapter.activity.attachments.size() + "个");
		}
	}
}
