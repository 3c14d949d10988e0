/*
 * Handles the result of the core service's IM login. On failure it shows the SDK's message and
 * stops the service. On success it starts the group and daemon services, then registers the
 * contact, message and connection listeners, which all reach the service through this object.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cmcc.jx.ict.contact.daemon.DaemonService;
import com.cmcc.jx.ict.contact.util.Util;
import com.selrilin.sdk.manager.CMIMHelper;
import com.selrilin.sdk.utils.CMChatListener.OnCMListener;

class IMCoreListener implements OnCMListener{
	final IMCoreService service;

	IMCoreListener(IMCoreService service) {
		this.service = service;
	}
	/** Called on the SDK's login thread: the toast goes to the main thread. */
	public void onFailed(final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(service.getApplicationContext(), msg, Toast.LENGTH_LONG)
						.show();
			}
		});
		service.stopSelf();
	}

	public void onSuccess() {
		// A service that is already running is left alone. The check goes by class name, so these
		// strings must follow any rename of either class.
		if(!Util.isServiceRunning(service,"com.cmcc.jx.ict.contact.im.IMGroupService")){
			service.startService(new Intent(service, IMGroupService.class));
		}
		if(!Util.isServiceRunning(service,"com.cmcc.jx.ict.contact.daemon.DaemonService")){
			service.startService(new Intent(service, DaemonService.class));
		}
		CMIMHelper.addListeners(new ContactEventListener(IMCoreListener.this), new MessageReceivedListener(IMCoreListener.this));
		CMIMHelper.getCmAccountManager().addConnectionListener(
				new ConnectionListener(IMCoreListener.this));
		
	}
	
}
