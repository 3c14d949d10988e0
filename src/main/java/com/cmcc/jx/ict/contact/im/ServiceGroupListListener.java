/*
 * Receives the server's group list for SyncGroupsServiceTask and replaces the local ChatGroup
 * table in one provider batch: a delete of every row, then one insert per group with id, name,
 * description, max and count. A failed server call or a failed batch clears the service's started
 * flag, which the task returns to decide whether to delete messages of missing groups.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.cmcc.jx.ict.contact.provider.ChatGroup;
import com.selrilin.sdk.entity.CMGroup;
import com.selrilin.sdk.utils.CMChatListener;

import java.util.ArrayList;
import java.util.List;

class ServiceGroupListListener implements CMChatListener.OnGroupListener{
	
	final SyncGroupsServiceTask task;

	
	ServiceGroupListListener(SyncGroupsServiceTask task){
		this.task = task;
	}
	
	@Override
	public void onFailed(String error) {
		task.service.started = false;
	}

	@Override
	public void onSuccess(List<CMGroup> groups) {
		
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		ContentValues value = new ContentValues();
		
		operations.add(ContentProviderOperation.newDelete(ChatGroup.CONTENT_URI).build());
		
		for (CMGroup group : groups) {
			// Clearing the shared ContentValues each pass keeps one group's columns out of the
			// next.
			value.clear();
			value.put("groupid", group.getGroupId());
			value.put("groupname", group.getGroupName());
			value.put("describe", group.getGroupDesc());
			value.put("max", group.getMaxNumbers());
			value.put("count", group.getMembersCount());
			operations.add(ContentProviderOperation.newInsert(ChatGroup.CONTENT_URI).withValues(value).build());
		}
		
		try {
			task.service.getContentResolver().applyBatch("com.cmcc.jx.ict.contact.ContactProvider", operations);
		} catch (Exception e) {
			e.printStackTrace();
			task.service.started = false;
		}		
	}

	
}
