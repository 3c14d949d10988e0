/*
 * Holds the registration details until a port result arrives, then resumes registration in
 * Register with the same nickname, user name, password and listener.
 */
package com.selrilin.sdk.business;

import com.selrilin.sdk.utils.CMChatListener;
import com.selrilin.sdk.utils.CMChatListener.OnCMListener;
import com.selrilin.sdk.utils.CMChatListener.OnPortListener;

class PortResultListener implements OnPortListener{
	private final String phone;
	private final String password;
	private final String userName;
	private final String nickName;

	final Register register;
	private final CMChatListener.OnCMListener listener;

	PortResultListener(final Register register,String phone, String nickName, String userName, String password,
			OnCMListener listener) {
		this.register = register;
		this.phone = phone;
		this.nickName = nickName;
		this.userName = userName;
		this.password = password;
		this.listener = listener;
	}
	/**
	 * The port is not used. The phone branch matches RegisterChainListener.onSuccess, so
	 * both lead to the same next step.
	 */
	@Override
	public void onResult(int port) {
		// Only null selects direct account creation; an empty phone string still takes the
		// configuration form path.
		if (this.phone != null) {
			register.doGetConfigurationForm(this.nickName,
					this.userName, this.phone, this.password,
					this.listener);
		} else
			register.doCreateAccount(this.nickName,
					this.userName, this.password, this.listener);
	}

}
