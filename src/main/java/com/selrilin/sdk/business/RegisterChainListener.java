package com.selrilin.sdk.business;

import com.selrilin.sdk.utils.CMChatListener;
import com.selrilin.sdk.utils.CMChatListener.OnCMListener;

/**
 * Continues registration once an earlier step succeeds. With a phone number it fetches the
 * configuration form; with a null phone number it creates the account directly.
 */
class RegisterChainListener implements OnCMListener {

	private final String phone;
	private final String password;
	private final String userName;
	private final String nickName;

	private final CMChatListener.OnCMListener listener;
	
	final Register register;

	RegisterChainListener(Register register,String phone, String nickName, String userName, String password,
			OnCMListener listener) {
		this.register = register;
		this.phone = phone;
		this.nickName = nickName;
		this.userName = userName;
		this.password = password;
		this.listener = listener;
	}

	/**
	 * Requires register.mRegisterListener to be set, because it is called here without a null
	 * check.
	 */
	public void onFailed(String message) {
		register.mRegisterListener.onFailed(message);
	}

	public void onSuccess() {
		if (this.phone != null) {
			register.doGetConfigurationForm(this.nickName,
					this.userName, this.phone, this.password,
					this.listener);
		} else
			register.doCreateAccount(this.nickName,
					this.userName, this.password, this.listener);
	}

}
