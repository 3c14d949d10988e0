/*
 * Fetches the members of group activity.address from the server, rewrites that group's rows in the
 * local GroupMember table, and then asks the activity's ProviderHandler to query them again for
 * display. saveGroupMembers runs in the background and always returns null. onMembersSaved runs on
 * the UI thread and issues the query whether or not the save succeeded.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.os.AsyncTask;

import com.cmcc.jx.ict.contact.provider.GroupMember;
import com.cmcc.jx.ict.contact.util.ConverChCharToEnUtil;
import com.selrilin.sdk.entity.CMMember;
import com.selrilin.sdk.manager.CMIMHelper;

import java.util.ArrayList;

class LoadGroupMembersTask extends AsyncTask<String, Void, String> {

	final  IMMutliChatSettingsActivity activity;
	
	LoadGroupMembersTask(IMMutliChatSettingsActivity activity){
		this.activity = activity;
	}
	
	protected String saveGroupMembers(String... args) {
		try {
			ArrayList<CMMember> members =  CMIMHelper.getCmGroupManager().getGroupMembersfromServer(activity.address);
			
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			ContentValues values = new ContentValues();
			
			// Only this group's rows are deleted, selected by group_id, so other groups' members
			// stay. The delete comes first so the inserts below replace them.
			operations.add(ContentProviderOperation.newDelete(GroupMember.CONTENT_URI)
							.withSelection("group_id=?", new String[] { activity.address }).build());
			
			//操作数据库
			for (CMMember member : members) {
				values.clear();
				values.put("id", member.getMemberId());
				values.put("name", member.getMemberNick());
				values.put("group_id", activity.address);
				// The nickname is also stored in the two uppercase forms returned by
				// ConverChCharToEnUtil, in name_py and lastname_py.
				values.put("name_py", ConverChCharToEnUtil.converterToPingYingHeadUppercase(member.getMemberNick()));
				values.put("lastname_py", ConverChCharToEnUtil.converterToAllFirstSpellsUppercase(member.getMemberNick()));
				operations.add(ContentProviderOperation.newInsert(GroupMember.CONTENT_URI).withValues(values).build());
			}
			
			// A failure anywhere in this block is caught below, and the task still returns null.
			activity.getContentResolver().applyBatch("com.cmcc.jx.ict.contact.ContactProvider", operations);
			
		}catch (Exception e){}
		return null;
	}
	
	@Override
	protected String doInBackground(String... params) {
		return saveGroupMembers(params);
	}

	@Override
	protected void onPostExecute(String result) {
		onMembersSaved(result);
	}
	
	protected void onMembersSaved(String error){
		activity.providerHandler.asyncQueryGroupMembersByGroupID(activity.address);
	}
}
