/*
 * Fetches a mail's attachments from the IMAP inbox on a background thread and records them on the
 * UI thread. doInBackground reuses or builds the shared mail session, connects the store if
 * needed, finds the message by UID or else by a newest-first Message-ID scan, and has the message
 * save its attachments. onPostExecute then shows the attachment area and inserts one provider row
 * per attachment for the detail activity's mail. A null result, from cancellation, a failure or no
 * matching message, leaves the screen and the provider untouched.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.ContactConfig;
import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.mailbox.bean.AttachEntity;
import com.cmcc.jx.ict.contact.mailbox.bean.ReceiverMessage;
import com.cmcc.jx.ict.contact.provider.Attach;
import com.sun.mail.imap.IMAPFolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

class AttachmentLoader extends AsyncTask<String, Void, List<AttachEntity>>{
			
	final MailDetailActivity detailActivity;

	/**
	 * Message-ID compared against each inbox message when the mail has no UID.
	 */
	private String messageId;

	public AttachmentLoader(MailDetailActivity detailActivity, String messageId ){
		this.detailActivity = detailActivity;
		this.messageId = messageId;
	}

	@Override
	protected List<AttachEntity> doInBackground(String... params) {
		
		// The session is kept on the application, so once set it is reused here instead of being
		// rebuilt.
		Session session = ContactApplication.getSession();
				
		if(session == null){

			String host;
			final String username = ContactConfig.User.getEmail();
			final String password = ContactConfig.User.getEmailPassword();
			host = ContactContants.server("imap." + ContactConfig.User.getEmail().substring(ContactConfig.User.getEmail().indexOf("@") + 1));
			mailAuthenticator authenticator = new mailAuthenticator(username, password);
			Properties sysProperties = new Properties();
			sysProperties.setProperty("mail.store.protocol", "imap".toLowerCase());
			sysProperties.setProperty("mail.mime.multipart.ignoreexistingboundaryparameter", "true");
			sysProperties.setProperty("mail.imap.host", host);
			session = Session.getInstance(sysProperties, authenticator);
			ContactApplication.setSession(session);
			
		}
		
		Store store = null;
		
		try {
			store = session.getStore("imap".toLowerCase());
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
			return null;
		}
		
		// A store from the session may already be connected, so connecting again is skipped; a
		// connect failure ends the task with null.
		if(store != null && !store.isConnected()){
			
			try {
				store.connect(ContactContants.server("imap." + ContactConfig.User.getEmail().substring(ContactConfig.User.getEmail().indexOf("@") + 1)), 
						ContactConfig.User.getEmail(), 
						ContactConfig.User.getEmailPassword());
			} catch (MessagingException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		Folder folder;
		try {
			folder = store.getFolder("INBOX");
			folder.open(Folder.READ_WRITE);
			ReceiverMessage msg = null;
			// With no UID, scan from newest to oldest comparing Message-IDs, checking for
			// cancellation at each step. A mail no longer in the inbox leaves msg null.
			if(TextUtils.isEmpty(detailActivity.mail.getUid())){
				final int count = folder.getMessageCount();
				final Message[] messages = folder.getMessages();
				for (int i = count - 1; i >= 0; i--) {
					msg = new ReceiverMessage((MimeMessage) messages[i]);
					if(isCancelled())
						return null;
					if (this.messageId.equals(msg.getMessageId()))
						break;
					msg = null;
				}
			} else{
				
				// With a UID the message is fetched directly instead of scanning the whole inbox.
				msg = new ReceiverMessage((MimeMessage) ((IMAPFolder) folder).getMessageByUID(Long.valueOf(detailActivity.mail.getUid())));
			}
			
			if (msg != null) {
				// The cancel flag is read once here and passed as a value; a cancellation after
				// this call starts is caught only by the check on the next line.
				msg.saveAttachMent(msg.getMimeMessage(), isCancelled());
				return isCancelled() ? null : msg.getAttachment();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The attachments are saved by now: the store's connections (and the inbox) close.
			try {
				store.close();
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		}
						
		// Reached when no message matched or an exception was logged.
		return null;
	}
	
	@Override
	protected void onPostExecute(List<AttachEntity> result) {
		
		// Null means cancelled, failed or not found: the views stay as they were and nothing is
		// stored.
		if(result == null)
			return;
		
		if (result.size() == 0) {
			detailActivity.attachLayout.setVisibility(View.GONE);
		} else {
			detailActivity.findViewById(R.id.cc_line).setVisibility(View.GONE);
			detailActivity.findViewById(R.id.rl_attach).setVisibility(View.VISIBLE);
			detailActivity.attachListView.setVisibility(View.VISIBLE);
			TextView textView = (TextView) detailActivity.findViewById(R.id.tv_count_attachments);
			textView.setText("附件：共" + result.size() + "个");
			// All inserts go through one applyBatch call; the same ContentValues is cleared and
			// refilled for each entity so no key carries over from the previous one.
			ArrayList<ContentProviderOperation> attachments = new ArrayList<ContentProviderOperation>();
			ContentValues values = new ContentValues();
			for (AttachEntity entity : result) {
				
				values.clear();
				values.put("message_id", detailActivity.mail.getId());
		        values.put("attachmentname", entity.getName());
		        values.put("path", entity.getLocalPath());
		        values.put("attachmentsize", entity.getSize());
		        attachments.add(ContentProviderOperation.newInsert(Attach.CONTENT_URI)
		                .withValues(values).build());
			}
			
			try {
				detailActivity.getContentResolver().applyBatch("com.cmcc.jx.ict.contact.ContactProvider", attachments);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	}
}
