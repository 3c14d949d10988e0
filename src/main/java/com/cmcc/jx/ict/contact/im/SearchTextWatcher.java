/*
 * Passes every edit of the chat list search box to the chat adapter's filter.
 */
package com.cmcc.jx.ict.contact.im;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The chat list's search box: the text goes to the list's filter, which queries by number,
 * message text or name (ChatListAdapter.queryChats); blank lists every chat again.
 */
class SearchTextWatcher implements TextWatcher {
	final IMFragment fragment;

	SearchTextWatcher(IMFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Filter.filter runs the filtering on a worker thread and publishes results on the UI
		// thread. A new call made while one is pending replaces it.
		fragment.chatAdapter.getFilter().filter(s);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
