/*
 * Reacts to the core service's IM connection events. A destroyed account or a lost connection
 * stops the service. A login from another terminal first logs out and tells the user, then stops
 * the service.
 */
package com.cmcc.jx.ict.contact.im;

import android.widget.Toast;

import com.selrilin.sdk.manager.CMIMHelper;
import com.selrilin.sdk.utils.CMChatListener.OnConnectionListener;

class ConnectionListener implements OnConnectionListener{
	final IMCoreListener coreListener;
	
	ConnectionListener(IMCoreListener coreListener) {
		this.coreListener = coreListener;
	}
	public void onAccountDestroyed() {
		coreListener.service.stopSelf();
	}

	public void onAccountConflict() {
		CMIMHelper.getCmAccountManager().doLogOut();
		Toast.makeText(coreListener.service.getApplicationContext(), "您的账号在其它终端上线了", Toast.LENGTH_LONG)
				.show();
		coreListener.service.stopSelf();
	}

	public void onDisConnected() {
		coreListener.service.stopSelf();
	}

	/**
	 * A reconnection needs no action.
	 */
	public void onReConnected() {
	}
}
