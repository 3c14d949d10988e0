/*
 * Wires the search box to the mail adapter's Filter. The Filter runs each query off the UI thread
 * and republishes the list when the query is done.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The mail search box: each change filters the list by sender, recipients, subject and content
 * (MailCursorAdapter.queryMails); an empty box shows every received mail again.
 */
class EmailTextWatcher implements TextWatcher {
	final MailBoxFragment fragment;

	EmailTextWatcher(MailBoxFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Trimming makes a box of only spaces count as empty. filter is called on every edit, and
		// Filter drops an earlier request that has not run yet in favour of the newer one.
		fragment.mailAdapter.getFilter().filter(s.toString().trim());
	}
}
