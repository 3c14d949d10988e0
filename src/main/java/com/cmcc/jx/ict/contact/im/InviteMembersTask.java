/*
 * Invites the activity's pendingMembers into the group whose id is activity.address and, on
 * success, reloads the member list. The server call runs in doInBackground, and any exception
 * becomes false. onInviteResult then starts a LoadGroupMembersTask or shows a failure toast. In
 * both cases it closes the add-member dialog and the progress dialog.
 */
package com.cmcc.jx.ict.contact.im;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.selrilin.sdk.manager.CMIMHelper;

class InviteMembersTask extends AsyncTask<String, Void, Boolean> {
	 
	ProgressDialog progressDialog;
	
	final IMMutliChatSettingsActivity activity;
	
	InviteMembersTask(IMMutliChatSettingsActivity activity){
		this.activity = activity;
	}
	
	protected Boolean inviteMembers(String... args){
		try {
			CMIMHelper.getCmGroupManager().inviteMembersToGroup(activity.address, activity.pendingMembers);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
		
	@TargetApi(11)
	protected void onInviteResult(Boolean success){
		if(success){
			
			LoadGroupMembersTask loadTask = new LoadGroupMembersTask(activity);
			// From API 11, plain execute runs tasks one at a time. Using the thread pool lets the
			// load start without waiting behind other serial tasks. Older versions fall back to
			// execute.
			if(Build.VERSION.SDK_INT >= 11){
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
			}
			else{
				loadTask.execute(new String[]{});
			}
		}else{
			Toast.makeText(activity.getApplicationContext(), "添加群成员失败", Toast.LENGTH_LONG).show();
		}
		
		if(activity.addMemberDialog != null && activity.addMemberDialog.isShowing()){
			activity.addMemberDialog.dismiss();
		}
		
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return inviteMembers(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onInviteResult(result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog	 = ProgressDialog.show(activity, "", "成员添加中");
		progressDialog.setCancelable(true);
	}
	

}
