/*
 * Starts a contact version check for the company named in the start intent; the result is handled
 * by UpdateQueryHandler through ProviderHandler. It offers no binding.
 */
package com.cmcc.jx.ict.contact.contact;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cmcc.jx.ict.contact.provider.ProviderHandler;

public class ContactUpdateService extends Service {
	private ProviderHandler providerHandler;
	String companyId;
	String employeeVersion;
	String departmentVersion;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent stops the service instead of querying.
		if (intent != null && !intent.getExtras().containsKey("")) {
			companyId = intent.getStringExtra("company_id");
			// Each start builds a new handler and query for that company.
			providerHandler = new ProviderHandler(new UpdateQueryHandler(this,
					this.getContentResolver()));
			providerHandler.asyncQueryContactVersion(companyId);
			return super.onStartCommand(intent, flags, startId);
		} else {
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
	}
}
