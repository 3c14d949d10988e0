/*
 * An AutoCompleteTextView whose filtering and text replacement both split the input at its first
 * "@", so the adapter only ever sees domain text while the name part the user typed is carried
 * over unchanged.
 */
package com.cmcc.jx.ict.contact.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.cmcc.jx.ict.contact.R;

/**
 * An address field that completes the part after "@" from common mail domains: typing "ann" or
 * "ann@1" offers "ann@139.com", and picking it keeps what stands before the "@".
 */
public class EmailEditText extends AutoCompleteTextView {

	private static final String[] DOMAINS = {"@139.com", "@qq.com", "@163.com", "@126.com", "@sina.com",
			"@gmail.com"};

	public EmailEditText(Context context) {
		super(context);
		init(context);
	}

	public EmailEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EmailEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// A threshold of 1 starts offering domains after the first typed character.
		setThreshold(1);
		setAdapter(new EmailSuggestionAdapter(this, context, R.layout.auto_email, DOMAINS));
	}

	/** Filters the domains by the text from "@" on; before an "@" every domain matches. */
	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		String typed = text.toString();
		// Only the first "@" counts, so for "a@b@c" the filter gets "@b@c".
		int at = typed.indexOf('@');
		super.performFiltering(at < 0 ? "@" : typed.substring(at), keyCode);
	}

	@Override
	protected void replaceText(CharSequence domain) {
		String typed = getText().toString();
		int at = typed.indexOf('@');
		super.replaceText((at < 0 ? typed : typed.substring(0, at)) + domain);
	}
}
