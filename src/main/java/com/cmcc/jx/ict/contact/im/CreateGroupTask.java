/*
 * Creates a chat group on the server from the name given at construction and the activity's
 * selected members, stores the new group in the local ChatGroup table, and reports the outcome on
 * the activity's screen. onPreExecute shows a cancelable progress dialog, doInBackground runs
 * createGroup off the UI thread, and onPostExecute passes its result to showResult, where null
 * means success and any other value is the failure message. showResult then resets shared input
 * state in both cases: it clears the name field, re-enables the OK button and empties the
 * application-wide Selector.
 */
package com.cmcc.jx.ict.contact.im;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.ContactConfig;
import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.provider.ChatGroup;
import com.selrilin.sdk.entity.CMGroup;
import com.selrilin.sdk.manager.CMIMHelper;

class CreateGroupTask extends AsyncTask<String, Void, String> {
	private String groupName;
	ProgressDialog progressDialog;
	
	final IMGroupActivity activity;
	
	public CreateGroupTask(IMGroupActivity activity, String groupName) {
		this.activity = activity;
		this.groupName = groupName;
	}
	
	/**
	 * The varargs are ignored; the name and members come from the fields. Only groupid, groupname
	 * and describe are written here, and max and count are not.
	 */
	protected String createGroup(String... args){
		try {
			CMGroup groupCreate = CMIMHelper.getCmGroupManager().createGroup(groupName, "暂无", ContactConfig.User.getName(), activity.selectedMembers);
			ContentValues values = new ContentValues();
			values.put("groupid", groupCreate.getGroupId());
			values.put("groupname", groupCreate.getGroupName());
			values.put("describe", groupCreate.getGroupDesc());
			activity.getContentResolver().insert(ChatGroup.CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
			// An insert that fails after a successful server call also lands here, so it is
			// reported as a failed creation.
			return e.getMessage();
		}
		return null;
	}
	
	protected void showResult(String result){
		if(null != activity.dialog && activity.dialog.isShowing()){
			activity.dialog.dismiss();
		}
		
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		
		if(result == null){
			Toast.makeText(activity.getApplicationContext(), "创建群组成功!", Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(activity.getApplicationContext(), "创建群组失败!", Toast.LENGTH_LONG).show();
		}
		
		activity.groupNameInput.setText("");
		activity.dialog.findViewById(R.id.ok).setEnabled(true);
		// Empties the app-wide selection on success and failure alike, so the next group starts
		// with no members picked.
		ContactApplication.Selector.clear();
	}
	
	
	@Override
	protected String doInBackground(String... params) {
		return createGroup(params);
	}


	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}


	@Override
	protected void onPreExecute() {
		// Cancelable only lets back dismiss the dialog; no cancel listener is set, so the task
		// keeps running and onPostExecute still fires.
		progressDialog	 = ProgressDialog.show(activity, "", "群组创建中");
		progressDialog.setCancelable(true);
	}
	

}
