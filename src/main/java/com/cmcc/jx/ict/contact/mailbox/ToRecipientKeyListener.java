/*
 * On delete in an empty To field, asks the send activity to remove the last To recipient from both
 * the To row and the shared To map.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.cmcc.jx.ict.contact.ContactApplication.Selector;

class ToRecipientKeyListener implements View.OnKeyListener{
	
	final MailSendActivity sendActivity;

	ToRecipientKeyListener(MailSendActivity sendActivity) {
		this.sendActivity = sendActivity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		EditText e = (EditText) v;
		String input = e.getText().toString();
		// Only the key-down event acts, so the matching key-up does not call the removal a second
		// time; the activity's result decides whether the key is consumed.
		if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
				&& TextUtils.isEmpty(input)){
			return sendActivity.removeLastRecipient(sendActivity.toLayout, Selector.TO.mSelectedEmployees);
		}
		return false;
	}
}
