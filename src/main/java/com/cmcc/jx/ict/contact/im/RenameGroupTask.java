/*
 * Renames group activity.address on the server. On success it updates the local group row, the
 * name shown on screen and activity.name. renameGroup runs in the background and maps any
 * exception to false. onRenameResult runs on the UI thread, shows a toast only on failure, and
 * closes the rename dialog in either case.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.jx.ict.contact.R;
import com.selrilin.sdk.manager.CMIMHelper;

class RenameGroupTask extends AsyncTask<String, Void, Boolean> {
	 
	private String newName;
	final IMMutliChatSettingsActivity activity;
	
	public RenameGroupTask(IMMutliChatSettingsActivity activity,  String newName) {
		this.activity = activity;
		this.newName = newName;
	}
	
	protected Boolean renameGroup(String... args){
		try {
			CMIMHelper.getCmGroupManager().changeGroupName(activity.address, newName);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	protected void onRenameResult(Boolean success){
		if(success){
			ContentValues values = new ContentValues();
			values.put("groupname", newName);
			// The local row is updated asynchronously, and the on-screen name is set right away
			// without waiting for that update.
			activity.providerHandler.asyncUpdateGroupByGroupID(activity.address, values);
			TextView groupNameView = (TextView) activity.findViewById(R.id.group_name_textView);
			groupNameView.setText(newName);
			// Later texts of this screen (the exit toast) use the new name.
			activity.name = newName;
			
		}else{
			Toast.makeText(activity.getApplicationContext(), "修改群组名称失败", Toast.LENGTH_LONG).show();
		}
		
		if(activity.renameDialog != null && activity.renameDialog.isShowing()){
			activity.renameDialog.dismiss();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return renameGroup(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onRenameResult(result);
	}

}
