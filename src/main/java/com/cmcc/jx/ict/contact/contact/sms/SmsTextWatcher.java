/*
 * Turns the send button on only while the message has text other than whitespace.
 */
package com.cmcc.jx.ict.contact.contact.sms;

import android.text.Editable;
import android.text.TextWatcher;

import com.cmcc.jx.ict.contact.R;

/**
 * The send button works only while the message has text; SmsSendCallback empties it after a
 * batch, which turns the button off again.
 */
class SmsTextWatcher implements TextWatcher {
    final SMSActivity activity;

    SmsTextWatcher(SMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button is looked up on each change; text made only of spaces keeps it off.
        activity.findViewById(R.id.btnSend).setEnabled(s.toString().trim().length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
