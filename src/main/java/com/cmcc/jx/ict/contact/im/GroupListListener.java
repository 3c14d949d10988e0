/*
 * Receives the server's group list for SyncGroupsTask and replaces the local ChatGroup table in
 * one batch: a delete of every row, then one insert per group. A failed server call or a failed
 * batch clears the activity's ready flag, which SyncGroupsTask returns to decide whether to clean
 * up messages.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.cmcc.jx.ict.contact.provider.ChatGroup;
import com.selrilin.sdk.entity.CMGroup;
import com.selrilin.sdk.utils.CMChatListener;

import java.util.ArrayList;
import java.util.List;

class GroupListListener implements CMChatListener.OnGroupListener{
	
	final SyncGroupsTask task;

	
	GroupListListener(SyncGroupsTask task){
		this.task = task;
	}
	
	@Override
	public void onFailed(String error) {
		task.activity.ready = false;
	}

	@Override
	public void onSuccess(List<CMGroup> groups) {
		
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		ContentValues value = new ContentValues();
		
		// The unfiltered delete empties the table first, so groups gone from the server vanish
		// locally; an empty list leaves the table empty.
		operations.add(ContentProviderOperation.newDelete(ChatGroup.CONTENT_URI).build());
		
		for (CMGroup group : groups) {
			// One ContentValues object is reused; clearing it each pass keeps one group's columns
			// out of the next.
			value.clear();
			value.put("groupid", group.getGroupId());
			value.put("groupname", group.getGroupName());
			value.put("describe", group.getGroupDesc());
			value.put("max", group.getMaxNumbers());
			value.put("count", group.getMembersCount());
			operations.add(ContentProviderOperation.newInsert(ChatGroup.CONTENT_URI).withValues(value).build());
		}
		
		try {
			// applyBatch runs the operations in list order, so the delete always precedes the
			// inserts.
			task.activity.getContentResolver().applyBatch("com.cmcc.jx.ict.contact.ContactProvider", operations);
		} catch (Exception e) {
			e.printStackTrace();
			task.activity.ready = false;
		}		
	}

	
}
