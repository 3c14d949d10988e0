/*
 * Leaves a chat group on the server and, on success, removes its local messages and group row,
 * then goes to the desktop screen. onPreExecute shows a progress dialog naming the group from
 * activity.name. exitGroup runs the server call off the UI thread and turns any exception into
 * false. onExitResult chooses the follow-up from that flag.
 */
package com.cmcc.jx.ict.contact.im;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cmcc.jx.ict.contact.ContactManager;
import com.cmcc.jx.ict.contact.desktop.DesktopMainActivity;
import com.selrilin.sdk.manager.CMIMHelper;

class ExitGroupTask extends AsyncTask<String, Void, Boolean> {
	 
	private String groupId;
	ProgressDialog progressDialog;
	
	final IMMutliChatSettingsActivity activity;
	
	public ExitGroupTask(IMMutliChatSettingsActivity activity, String groupId) {
		this.activity = activity;
		this.groupId = groupId;
	}
	
	protected Boolean exitGroup(String... args){
		try {
			CMIMHelper.getCmGroupManager().exitGroup(groupId);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
		
	protected void onExitResult(Boolean success){
		if(success){
			// Messages are deleted by address, with the group id serving as the chat address. Both
			// deletes are asynchronous, so the navigation below does not wait for them.
			activity.providerHandler.asyncDeleteChatMessageByAddress(groupId);
			activity.providerHandler.asyncDeleteGroupByGroupID(groupId);
			
		
			ContactManager.getInstance().goTo(DesktopMainActivity.class);
			Toast.makeText(activity.getApplicationContext(), "您已经退出" + activity.name, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(activity.getApplicationContext(), "退出" + activity.name + "失败", Toast.LENGTH_LONG).show();
		}
		progressDialog.dismiss();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return exitGroup(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onExitResult(result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog	 = ProgressDialog.show(activity, "", "正在退出" + activity.name);
		progressDialog.setCancelable(true);
	}

}
