/*
 * Handles the path chosen in OpenFoldDialog for the mail-compose screen: it turns the path into an
 * attachment on MailSendActivity and then redraws the attachment list.
 */
package com.cmcc.jx.ict.contact.mailbox;

class AttachPathCallback implements OpenFoldDialog.GetDialogCallback {
	final MailSendActivity activity;

	AttachPathCallback(MailSendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void doPathDir(String dir) {
		// The attachment is added to the shared attachments list first, so the refresh that
		// follows already sees the new entry.
		activity.attachments.add(activity.createAttach(dir));
		activity.refreshAttachments();
	}
}
