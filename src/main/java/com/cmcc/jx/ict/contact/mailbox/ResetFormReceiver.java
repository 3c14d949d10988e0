/*
 * Resets the mailbox fragment to its login state when a broadcast arrives. It hides the mail list,
 * shows the login form and clears the email and password fields.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class ResetFormReceiver extends BroadcastReceiver {
	final MailBoxFragment fragment;
	
	ResetFormReceiver(MailBoxFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Nothing in onReceive checks the Intent, so any broadcast this receiver is registered for
		// triggers the reset.
		fragment.mailLayout.setVisibility(View.GONE);
		fragment.loginLayout.setVisibility(View.VISIBLE);

		fragment.emailInput.setText("");
		fragment.passwordInput.setText("");
	}
}
