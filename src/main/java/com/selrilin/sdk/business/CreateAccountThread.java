/*
 * Creates an account without a phone number on a background thread, sending only name and app key
 * as attributes. Unlike the phone variant it stores no RegisterForm. Success posts
 * REGISTER_SUCCESS, a failed connection posts REGISTER_FAILED with no text, and errors from
 * account creation go to registerException with the same failure code.
 */
package com.selrilin.sdk.business;

import com.selrilin.sdk.CMChatConfig;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.AccountManager;

class CreateAccountThread extends Thread {
	private final String nickName;
	private final String password;
	private final String userName;
	final Register register;
	CreateAccountThread(Register register, String nickName, String userName,
			String password) {
		this.register = register;
		this.nickName = nickName;
		this.userName = userName;
		this.password = password;
	}

	public void run() {
		if (register.connectXMPPServer()) {
			Map<String, String> attributes = new HashMap<String, String>();
			AccountManager accountManager = AccountManager
					.getInstance(register.connection);
			attributes.put("name", this.nickName);
			attributes.put("appid", CMChatConfig.appKey);
			try {
				accountManager.createAccount(this.userName, this.password,
						attributes);
				register.mHandler.obtainMessage(Register.REGISTER_SUCCESS)
						.sendToTarget();
			} catch (Exception e) {
				register.registerException(e, Register.REGISTER_FAILED);
			}
		} else {
			register.mHandler.sendEmptyMessage(Register.REGISTER_FAILED);
			register.sLogger.d("###########################createAccount时服务器连接失败#################################################");
		}
	}

}
