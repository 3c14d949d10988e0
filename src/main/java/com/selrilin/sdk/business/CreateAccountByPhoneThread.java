/*
 * Registers an account with a phone number on a background thread. Once the Register connects, it
 * creates the account through Smack's AccountManager with name, phone and app key attributes and
 * reports the outcome through the Register's handler. A failed connection posts REGISTER_FAILED
 * with no text, which RegisterHandler turns into its default network message; errors from account
 * creation go to registerException.
 */
package com.selrilin.sdk.business;

import android.os.Message;

import com.selrilin.sdk.CMChatConfig;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.AccountManager;

class CreateAccountByPhoneThread extends Thread {
	private final String nickName;
	private final String password;
	private final String phone;
	private final String userName;
	final Register register;

	CreateAccountByPhoneThread(final Register register, String nickName, String phone,
			String userName, String password) {
		this.register = register;
		this.nickName = nickName;
		this.phone = phone;
		this.userName = userName;
		this.password = password;
	}

	public void run() {
		if (register.connectXMPPServer()) {
			Map<String, String> attributes = new HashMap<String, String>();
			AccountManager accountManager = AccountManager
					.getInstance(register.connection);
			attributes.put("name", this.nickName);
			attributes.put("phone", this.phone);

			attributes.put("appid", CMChatConfig.appKey);

			
			try {
				accountManager.createAccount(this.userName, this.password,
						attributes);
				// 生成注册form
				Message registerMsg = register.mHandler
						.obtainMessage(Register.REGISTER_SUCCESS);
				// The form is stored before the success message is sent, so anything reacting to
				// REGISTER_SUCCESS finds it already set.
				register.form = new RegisterForm(this.userName,
						this.nickName, this.phone, this.password);
				registerMsg.sendToTarget();
			} catch (Exception e) {
				register.registerException(e, Register.REGISTER_FAILED);
			}
		} else {
			register.mHandler.sendEmptyMessage(Register.REGISTER_FAILED);
			register.sLogger.d("###########################createAccount时服务器连接失败#################################################");
		}
	}

}
