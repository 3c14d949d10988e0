/*
 * Async query handler that SyncGroupsServiceTask gives ProviderHandler for deleting messages of
 * groups no longer stored. It overrides no callbacks.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

class ServiceGroupMessageCleanupHandler extends AsyncQueryHandler{

	final SyncGroupsServiceTask task;
	
	ServiceGroupMessageCleanupHandler(SyncGroupsServiceTask task, ContentResolver resolver){
		super(resolver);
		this.task = task;
	}
	
}
