package com.cmcc.jx.ict.contact.im;

import android.content.Intent;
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
	public void onFailed(String msg) {
		Toast.makeText(service.getApplicationContext(), msg, Toast.LENGTH_LONG)
				.show();
		service.stopSelf();
	}

	public void onSuccess() {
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
