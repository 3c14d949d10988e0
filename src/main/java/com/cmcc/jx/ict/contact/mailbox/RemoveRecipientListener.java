/*
 * Removes one recipient chip on the compose screen. It drops the chip's employee from the TO or CC
 * selection held in ContactApplication.Selector and removes the chip view from its layout.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.view.View;

import com.cmcc.jx.ict.contact.ContactApplication;

class RemoveRecipientListener implements View.OnClickListener {
	final MailSendActivity activity;
	private View view;
	private int type;

	public RemoveRecipientListener(MailSendActivity activity, View view, int type) {
		this.activity = activity;
		this.view = view;
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		// type 0 is the To list and type 1 is CC. Any other value does nothing.
		switch (type) {
		case 0: // 收件人
			// The chip's tag is the key into the selection map. SendMailTask builds the recipient
			// addresses from that map, so removing only the view would still send to this person.
			ContactApplication.Selector.TO.mSelectedEmployees.remove(view.getTag());
			activity.toLayout.removeView(view);
			break;

		case 1: // 抄送
			ContactApplication.Selector.CC.mSelectedEmployees.remove(view.getTag());
			activity.ccLayout.removeView(view);
			break;
		}
	}
}
