/*
 * Sends typed text to the adapter's filter. Text that trims to empty reloads the current level
 * through queryLevel instead.
 */
package com.cmcc.jx.ict.contact.contact;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The picker's search box: text filters the picked company's people; cleared text lists the
 * current level again.
 */
class SelectSearchTextWatcher implements TextWatcher {
	final ContactSelectActivity activity;

	SelectSearchTextWatcher(ContactSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.toString().trim().equals("")) {
			activity.queryLevel();
		} else {
			activity.adapter.getFilter().filter(s);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
