/*
 * Async query handler that SyncGroupsTask hands to ProviderHandler for deleting messages of groups
 * no longer stored. It overrides no callbacks.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

class GroupMessageCleanupHandler extends AsyncQueryHandler{

	final SyncGroupsTask task;
	
	GroupMessageCleanupHandler(SyncGroupsTask task, ContentResolver resolver){
		super(resolver);
		this.task = task;
	}
	
}
