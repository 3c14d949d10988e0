/*
 * Keeps the chat send button's enabled state in step with the input text, checking after every
 * edit.
 */
package com.cmcc.jx.ict.contact.im;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * The chat input: the send button works only while there is something to send (the layout starts
 * it disabled).
 */
class InputTextWatcher implements TextWatcher {
	final IMChatActivity activity;
	private final Button sendButton;

	InputTextWatcher(IMChatActivity activity, Button sendButton) {
		this.activity = activity;
		this.sendButton = sendButton;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Whitespace does not count, so "   " disables the button and " a " enables it.
		sendButton.setEnabled(s.toString().trim().length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
