/*
 * Opens MailSendActivity with no extras, which is the compose screen with no earlier mail
 * attached.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.content.Intent;
import android.view.View;

class WriteMailClickListener implements View.OnClickListener {
	final MailBoxFragment fragment;
	
	WriteMailClickListener(MailBoxFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.startActivity(new Intent(fragment.getActivity(), MailSendActivity.class));
	}
}
