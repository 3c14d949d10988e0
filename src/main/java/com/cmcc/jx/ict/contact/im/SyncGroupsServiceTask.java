/*
 * Group sync run by IMGroupService. It requests the group list through a ServiceGroupListListener
 * and returns the service's started flag, which that listener clears on failure. On true it
 * deletes messages of groups no longer stored, and it always stops the service afterwards.
 */
package com.cmcc.jx.ict.contact.im;

import android.os.AsyncTask;

import com.cmcc.jx.ict.contact.provider.ProviderHandler;
import com.selrilin.sdk.manager.CMIMHelper;

class SyncGroupsServiceTask extends AsyncTask<String, Void, Boolean> {
	
	final IMGroupService service;

	SyncGroupsServiceTask(IMGroupService service){
		this.service = service;
	}
	
	protected Boolean syncGroups(String... args){
		CMIMHelper.getCmGroupManager().getGroupListFromServer(new ServiceGroupListListener(this));
		return service.started;
	}
	
	protected void handleSyncResult(Boolean ready){
		if(ready){
			new ProviderHandler(new ServiceGroupMessageCleanupHandler(this, service.getContentResolver())).asyncDeleteGroupMessageNotInGroups();
		}
		service.stopSelf();
	}
	

	@Override
	protected Boolean doInBackground(String... params) {
		return syncGroups(params);
	}
	

	@Override
	protected void onPostExecute(Boolean result) {
		handleSyncResult(result);
	}

}
