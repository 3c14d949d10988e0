/*
 * Registers an account with a verification code on a background thread by calling
 * createAccountWithVerificationCode with phone, app key and an optional nickname as attributes.
 * Results are posted as REGISTER_CODE_SUCCESS or REGISTER_CODE_FAILED, which RegisterHandler sends
 * to mListener rather than mRegisterListener. A failed connection posts the failure with no text,
 * so the default network message is shown.
 */
package com.selrilin.sdk.business;

import com.selrilin.sdk.CMChatConfig;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.AccountManager;

class VerificationCodeRegisterThread extends Thread {
	private final String nickName;
	private final String password;
	private final String phone;
	private final String userName;
	private final String verificationCode;
	final Register register;

	VerificationCodeRegisterThread(final Register register,String nickName, String phone,
			String userName, String password, String verificationCode) {
		this.register = register;
		this.nickName = nickName;
		this.phone = phone;
		this.userName = userName;
		this.password = password;
		this.verificationCode = verificationCode;
	}

	public void run() {
		if (register.connectXMPPServer()) {
			Map<String, String> attributes = new HashMap<String, String>();
			AccountManager accountManager = AccountManager
					.getInstance(register.connection);
			// The nickname is optional here and is left out when null, while phone and app key are
			// always put.
			if (this.nickName != null)
				attributes.put("name", this.nickName);

			attributes.put("phone", this.phone);
			attributes.put("appid", CMChatConfig.appKey);
			try {
				accountManager.createAccountWithVerificationCode(
						this.userName, this.password, this.verificationCode,
						attributes);

				register.mHandler
						.sendEmptyMessage(Register.REGISTER_CODE_SUCCESS);
			} catch (Exception e) {
				register.registerException(e,
						Register.REGISTER_CODE_FAILED);
			}
		} else {
			register.mHandler
					.sendEmptyMessage(Register.REGISTER_CODE_FAILED);
			register.sLogger.d("###########################createAccount时服务器连接失败#################################################");
		}
	}

}
