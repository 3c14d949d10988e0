/*
 * Registered with the IM helper after login to receive contact events. It ignores all of them, so
 * contact additions, agreements, deletions, updates, invitations and refusals change nothing here.
 */
package com.cmcc.jx.ict.contact.im;

import com.selrilin.sdk.utils.CMContactListener;

class ContactEventListener implements CMContactListener{
	final IMCoreListener coreListener;
	
	ContactEventListener(IMCoreListener coreListener) {
		this.coreListener = coreListener;
	}
	public void onContactAdded(String contact) {
	}

	public void onContactAgreed(String contact) {
	}

	public void onContactDeleted(String contact) {
	}

	public void onContactInfoUpdated(String contact, String key, String value) {
	}

	public void onContactInvited(String contact, String reason) {
	}

	public void onContactRefused(String contact) {
	}
}
