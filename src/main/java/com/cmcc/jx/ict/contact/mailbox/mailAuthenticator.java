/*
 * Supplies a fixed username and password to a JavaMail session whenever the session asks for
 * authentication; the sessions built by the login and fetch tasks both use it.
 */
package com.cmcc.jx.ict.contact.mailbox;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

	// 用户验证类
public class mailAuthenticator extends Authenticator {
		// 用户名，密码
		private String username;
		private String password;

		public mailAuthenticator(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(username, password);
		}

	}
