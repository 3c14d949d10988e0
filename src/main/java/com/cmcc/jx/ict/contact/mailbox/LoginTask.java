/*
 * Checks mailbox credentials off the UI thread by connecting a JavaMail store, then reports a
 * MAILBOX_LOGIN_STATUS to the listener on the UI thread. The session built here is stored in
 * ContactApplication, and FetchMailTask reuses it instead of building its own. The listener must
 * be set before the task finishes, or the result is dropped.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.os.AsyncTask;

import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.ContactContants.MAILBOX_LOGIN_STATUS;

import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

class LoginTask extends AsyncTask<String, Void, ContactContants.MAILBOX_LOGIN_STATUS> {
	private String host;
	private String user;
	private String password;
	private String protocol;
	private LoginStatusListener listener;

	final MailBoxFragment fragment;
	
	public LoginTask(MailBoxFragment fragment, String host, String user, String password, String protocol ) {
		this.fragment	= fragment;
		
		this.host = host;
		this.user = user;
		this.password = password;
		this.protocol = protocol;

	}

	//邮件登陆
	protected ContactContants.MAILBOX_LOGIN_STATUS login(String... params) {
		ContactContants.MAILBOX_LOGIN_STATUS loginResult ;
		mailAuthenticator auth = new mailAuthenticator(user, password);
		//  获取session
		Properties props = new Properties();
		props.setProperty("mail.store.protocol", protocol.toLowerCase());
		props.setProperty("mail.mime.multipart.ignoreexistingboundaryparameter", "true");
		// Only pop3 and imap set a host property; any other protocol gets none, although connect
		// still receives the host directly.
		if ( protocol.toLowerCase().equals("pop3") ) {
			props.setProperty("mail.pop3.host", host);
		} else if (protocol.toLowerCase().equals("imap") ) {
			props.setProperty("mail.imap.host", host);
		}
		Session session = Session.getInstance(props, auth);
		ContactApplication.setSession(session);
		try {
			Store store = session.getStore(protocol.toLowerCase());
			store.connect(host, user, password);
			// The login only checks the account; the fetches connect stores of their own.
			store.close();
			loginResult = MAILBOX_LOGIN_STATUS.SUCCESS;
		} catch (AuthenticationFailedException e){
			e.printStackTrace();
			loginResult = MAILBOX_LOGIN_STATUS.FAILED;
		} catch (MessagingException e) {
			e.printStackTrace();
			loginResult = MAILBOX_LOGIN_STATUS.AUTH_FAILED;
		}
		return loginResult;
	}
	
	protected void onLoginResult( ContactContants.MAILBOX_LOGIN_STATUS status ) {
		if ( listener != null ) {
			listener.onLoginStatus(status);
		}
	}
	
	public void setListener( LoginStatusListener listener ) {
		this.listener	= listener;
	}

	@Override
	protected ContactContants.MAILBOX_LOGIN_STATUS doInBackground(String... params) {
		return login(params);
	}
	
	@Override
	protected void onPostExecute( ContactContants.MAILBOX_LOGIN_STATUS result ) {
		onLoginResult( result );
	}
}
