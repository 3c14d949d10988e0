package com.selrilin.sdk.business;

import com.selrilin.sdk.utils.CMChatListener;
import com.selrilin.sdk.utils.CMChatListener.OnCMListener;
import com.selrilin.sdk.utils.CMChatListener.OnPortListener;

class PortResultListener implements OnPortListener{
	private final String nickName;
	private final String phone;
	private final String password;
	private final String userName;

	final Register register;
	private final CMChatListener.OnCMListener listener;

	PortResultListener(final Register register,String nickName, String userName, String password, String phone,
			OnCMListener listener) {
		this.register = register;
		this.nickName = nickName;
		this.userName = userName;
		this.password = password;
		this.phone = phone;
		this.listener = listener;
	}
	/**
	 * The port is not used. The nickName branch matches RegisterChainListener.onSuccess, so
	 * both lead to the same next step.
	 */
	@Override
	public void onResult(int port) {
		if (this.nickName != null) {
			register.doGetConfigurationForm(this.userName,
					this.password, this.nickName, this.phone,
					this.listener);
		} else
			register.doCreateAccount(this.userName,
					this.password, this.phone, this.listener);
	}

}
