/*
 * Watches the phone number field. When the number changes while a code countdown runs, the
 * countdown ends at once.
 */
package com.cmcc.jx.ict.contact.auth;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A check code belongs to the number it was sent to: editing the number stops the countdown, so a
 * code can be asked for the new number at once.
 */
class PhoneTextWatcher implements TextWatcher {
	final AuthAccountActivity activity;

	PhoneTextWatcher(AuthAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A disabled send button means a countdown is running. cancel alone does not call
		// onFinish, so onFinish is called directly to end the countdown.
		if (!activity.sendCodeButton.isEnabled()) {
			activity.countDownTimer.cancel();
			activity.countDownTimer.onFinish();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
