package com.selrilin.sdk.business;

import com.selrilin.sdk.utils.CMChatListener;
import com.selrilin.sdk.utils.CMChatListener.OnCMListener;

/**
 * Continues registration once an earlier step succeeds. With a nickname it fetches the
 * configuration form; with a null nickname it creates the account directly.
 */
class RegisterChainListener implements OnCMListener {

	private final String nickName;
	private final String phone;
	private final String password;
	private final String userName;

	private final CMChatListener.OnCMListener listener;
	
	final Register register;

	RegisterChainListener(Register register,String nickName, String userName, String password, String phone,
			OnCMListener listener) {
		this.register = register;
		this.nickName = nickName;
		this.userName = userName;
		this.password = password;
		this.phone = phone;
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
		if (this.nickName != null) {
			register.doGetConfigurationForm(this.userName,
					this.password, this.nickName, this.phone,
					this.listener);
		} else
			register.doCreateAccount(this.userName,
					this.password, this.phone, this.listener);
	}

}
