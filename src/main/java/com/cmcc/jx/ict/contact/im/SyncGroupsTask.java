/*
 * Activity-side group sync. It requests the group list through a GroupListListener and returns the
 * activity's ready flag as it stands after the request. On true it deletes messages of groups no
 * longer stored locally.
 */
package com.cmcc.jx.ict.contact.im;

import android.os.AsyncTask;

import com.cmcc.jx.ict.contact.provider.ProviderHandler;
import com.selrilin.sdk.manager.CMIMHelper;

class SyncGroupsTask extends AsyncTask<String, Void, Boolean> {
	
	final IMGroupActivity activity;

	SyncGroupsTask(IMGroupActivity activity){
		this.activity = activity;
	}
	
	protected Boolean syncGroups(String... args){
		CMIMHelper.getCmGroupManager().getGroupListFromServer(new GroupListListener(this));
		return activity.ready;
	}
	
	protected void handleSyncResult(Boolean ready){
		if(ready){
			new ProviderHandler(new GroupMessageCleanupHandler(this, activity.getContentResolver())).asyncDeleteGroupMessageNotInGroups();
		}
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
