/*
 * Pairs the adapter with the TextView currently showing one sending message's progress.
 */
package com.cmcc.jx.ict.contact.im;

import android.widget.TextView;

/**
 * The upload progress ("n%") of a voice or image row that is being sent, kept in
 * IMChatActivity.progressHolders by message id while the send runs.
 */
class ProgressHolder {
	final ChatMessageAdapter adapter;
	/**
	 * Not final. ChatMessageAdapter.bindStatus finds stale entries by comparing this field by
	 * identity.
	 */
	TextView progressText;

	ProgressHolder(ChatMessageAdapter adapter, TextView progressText) {
		this.adapter = adapter;
		this.progressText = progressText;
	}
}
