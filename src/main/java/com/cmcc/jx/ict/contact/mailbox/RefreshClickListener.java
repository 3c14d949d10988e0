/*
 * Wires the mailbox refresh button to fragment.attemptLogin, so a refresh runs the login step
 * again.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	final MailBoxFragment fragment;
	
	RefreshClickListener(MailBoxFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.attemptLogin();
	}
}
