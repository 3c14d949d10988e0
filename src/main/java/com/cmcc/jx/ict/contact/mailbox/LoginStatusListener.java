/*
 * Callback that receives the mailbox login result; LoginTask calls it after finishing.
 */
package com.cmcc.jx.ict.contact.mailbox;

import com.cmcc.jx.ict.contact.ContactContants.MAILBOX_LOGIN_STATUS;

interface LoginStatusListener {
	
	public void onLoginStatus( MAILBOX_LOGIN_STATUS status );

}
