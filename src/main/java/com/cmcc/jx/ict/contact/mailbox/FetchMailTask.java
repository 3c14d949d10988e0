/*
 * Fetches inbox messages over IMAP on a background thread, inserts new ones into the mail
 * provider, and then updates the fragment's pull list on the UI thread. Refresh mode walks down
 * from the newest message until it reaches lastMessageId, the newest message already stored.
 * Load-more mode finds lastMessageId and stores up to sizeLimit older messages below it. The
 * JavaMail session is cached in ContactApplication and shared with LoginTask. The result is "-1"
 * for nothing more to load, "0" for a finished pass and null for a cancelled one.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.ContactConfig;
import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.mailbox.bean.ReceiverMessage;
import com.cmcc.jx.ict.contact.provider.Mail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

class FetchMailTask extends AsyncTask<String, Void, String> {
	final MailBoxFragment fragment;
	private	int		sizeLimit ;		//更新数量限制
	/**
	 * A Message-ID that bounds the walk. An empty string means a first load; null makes the fetch
	 * return "-1" at once.
	 */
	private String lastMessageId;
	private	boolean	refresh	;

	public FetchMailTask( MailBoxFragment fragment, String messageId, boolean isRefresh) {
		this.fragment = fragment;
		this.lastMessageId = messageId;
		this.sizeLimit	= ContactConfig.Mail.getUpdateSizeLimit();
		this.refresh	= isRefresh;
	}

	//mail fetcher
	protected String fetchMails(String... params) {
		Session session = ContactApplication.getSession();
		if (session == null) {
			mailAuthenticator auth = new mailAuthenticator(
					ContactConfig.User.getEmail(),
					ContactConfig.User.getEmailPassword());
			String host = ContactContants.server("imap."
					+ ContactConfig.User.getEmail().substring(
							ContactConfig.User.getEmail().indexOf("@") + 1));
			Properties props = new Properties();
			props.setProperty("mail.store.protocol",
					"imap".toLowerCase());
			props.setProperty("mail.mime.multipart.ignoreexistingboundaryparameter", "true");
			props.setProperty("mail.imap.host", host);
			session = Session.getInstance(props, auth);
			ContactApplication.setSession(session);
		}
		Store store = null;
		try {
			store = session.getStore("imap".toLowerCase());
			if (!store.isConnected()) {
				store.connect(
						ContactContants.server("imap."
								+ ContactConfig.User
										.getEmail()
										.substring(
												ContactConfig.User.getEmail()
														.indexOf("@") + 1)),
						ContactConfig.User.getEmail(),
						ContactConfig.User.getEmailPassword());
			}
			Folder folder = store.getFolder("INBOX");
			folder.open(Folder.READ_WRITE);
			int mailCount = folder.getMessageCount();
			if(mailCount==0 || lastMessageId==null){
				return "-1";
			}
			Message[] messages = folder.getMessages();
			ContentValues values = new ContentValues();
			
			if ( refresh ) {
				int j = mailCount - 1;
				// With an empty lastMessageId, 50 messages and sizeLimit 20, j runs from 49 down
				// to 30. With a known id the walk can reach index 0, but it stops early at the
				// match.
				int pos = lastMessageId.equals("")?Math.max(mailCount - sizeLimit, 0):0;
				for ( ; j >= pos ; j-- ) {
					ReceiverMessage receiverMessage = new ReceiverMessage(
							(MimeMessage) messages[j]);
					// Cancellation is checked before and after each message, so a cancelled task
					// stops between messages and returns null.
					if ( isCancelled() ){
						return null;
					}
					//当前最新邮件
					if ( lastMessageId.equals(receiverMessage.getMessageId()) ) {
						break;
					}
					// Messages flagged deleted, messages without an id and messages already stored
					// are skipped. values is cleared because one instance is reused for every row.
					if ( !receiverMessage.getMimeMessage().isSet(Flags.Flag.DELETED) ){
						if(receiverMessage.getMessageId()!=null&&!fragment.isMessageStored(receiverMessage.getMessageId())){
							values.clear();
							values.put("sender",
									receiverMessage.getFrom());
							receiverMessage.setAttachFlag(receiverMessage.getMimeMessage());
							values.put(
									"uid",
									receiverMessage.getUid(folder,
											receiverMessage.getMimeMessage(), true));
							values.put("account", fragment.emailAddress);
							values.put("attachment", receiverMessage.isAttachflag());
							values.put("messageid", receiverMessage.getMessageId());
							values.put("senddate",
									receiverMessage.getSentDate());
							values.put("subject", receiverMessage.getSubject());
							// Status is 2 when ReceiverMessage reports the message as new and 3
							// otherwise; the list shows its status icon only for 2. sendOrRecv 1
							// is the value the list queries for.
							values.put("status",receiverMessage.isNew()?2:3);
							values.put("sendOrRecv",1);
							values.put("receiver",
									receiverMessage.getMailAddress("TO"));
							values.put("cc",
									receiverMessage.getMailAddress("CC"));
							receiverMessage.getMailTextContent(
									(MimeMessage) messages[j], false, true);
							values.put("content",
									receiverMessage.getBodyText());
		
							// 将获取到的数据保存到数据库
							if (fragment.getActivity() != null) {
								fragment.getActivity()
										.getContentResolver()
										.insert(Mail.CONTENT_URI, values);
							}
							// The saved recent id changes only when the inbox's newest message is
							// stored on this pass.
							if(j==mailCount-1){
								ContactConfig.Mail.setRecentlyUID(receiverMessage.getMessageId());
							}
							// On a first load each insert overwrites oldestUid, so it ends as the
							// oldest message stored.
							if(lastMessageId.equals("")){
								fragment.oldestUid = receiverMessage.getMessageId();
							}
						}
					}
					if ( isCancelled() ){
						return null;
					}
				}
			} else {
				int i = mailCount - 1;
				for (; i >= 0; i--) {
					ReceiverMessage receiverMessage = new ReceiverMessage(
							(MimeMessage) messages[i]);
					if ( isCancelled() ){
						return null;
					}
					if ( lastMessageId.equals(receiverMessage.getMessageId()) ) {
						break;
					}
				}
				int j = i-1;
				// Example: lastMessageId at index 30 with sizeLimit 20 gives j from 29 down to 10.
				// At index 15 it gives j from 14 down to 0, leaving j at -1. Any j minus sizeLimit
				// of 0 or less runs the walk down to index 0.
				int index  = j-sizeLimit<=0?-1:j - sizeLimit;
				for ( ; j > index ; j-- ) {
					ReceiverMessage receiverMessage = new ReceiverMessage(
							(MimeMessage) messages[j]);
					if ( !receiverMessage.getMimeMessage().isSet(Flags.Flag.DELETED) ){
						if(receiverMessage.getMessageId()!=null && !fragment.isMessageStored(receiverMessage.getMessageId())){
							values.clear();
							values.put("sender",
									receiverMessage.getFrom());
							receiverMessage.setAttachFlag(receiverMessage.getMimeMessage());
							values.put("account", fragment.emailAddress);
							values.put("attachment",
									receiverMessage.isAttachflag());
							values.put("messageid", receiverMessage.getMessageId());
							values.put("senddate",
									receiverMessage.getSentDate());
							values.put("subject", receiverMessage.getSubject());
							values.put("sendOrRecv",1);
							values.put("receiver",
									receiverMessage.getMailAddress("TO"));
							values.put("cc",
									receiverMessage.getMailAddress("CC"));
							receiverMessage.getMailTextContent(
									(MimeMessage) messages[j], false, true);
							values.put("content",
									receiverMessage.getBodyText());
		
							// 将获取到的数据保存到数据库
							if (fragment.getActivity() != null) {
								fragment.getActivity()
										.getContentResolver()
										.insert(Mail.CONTENT_URI, values);
							}
							fragment.oldestUid = receiverMessage.getMessageId();
							if ( isCancelled() ){
								return null;
							}
						}
					}
				}
				// j below 0 means the walk reached the oldest message, or lastMessageId was not
				// found (i is -1, so the loop never ran). Either way nothing is left to load.
				if(j<0){
					fragment.oldestUid = null;
					return "-1";
				}
			}
			if (folder.isOpen()) {
				// Passing true also expunges messages flagged deleted as the folder closes.
				folder.close(true);
			}
		} catch (Exception e) {
			// Failures are only logged; the method then falls through to return "0", the same
			// result as a finished pass.
			e.printStackTrace();
		} finally {
			// Every return above ends here: the store's connections (and an open inbox) close.
			try {
				if (store != null) {
					store.close();
				}
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		}
		return "0";
	}
	
	
	/**
	 * Stops whichever list indicator, load-more or refresh, matches the mode, and stamps the
	 * refresh time on a refresh. Pull-to-load is turned off when "-1" says there is no more mail;
	 * a null result leaves it as it was.
	 */
	protected void showFetchResult( String result ){	 
		if ( !refresh ) {
			fragment.mailList.stopLoadMore();
		} else {
			fragment.mailList.stopRefresh();
		}
		if ( result != null ) {
			if ( refresh ) {
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
				fragment.mailList.setRefreshTime(sdf.format(new Date()));
			}
			//没有更多邮件
			if(result.equals("-1")&&fragment.mailList!=null){
				fragment.mailList.setPullLoadEnable(false);
			}else{
				fragment.mailList.setPullLoadEnable(true);
			}
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return fetchMails(params);
	}
	
	@Override
	protected void onPostExecute( String result ) {
		showFetchResult( result );
	}
	
}
