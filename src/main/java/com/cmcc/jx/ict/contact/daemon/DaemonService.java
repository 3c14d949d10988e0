/*
 * Started service that does no work. It exists only to keep the process alive.
 */
package com.cmcc.jx.ict.contact.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keep-alive: a sticky started service that keeps the process (and with it the IM connection)
 * running; started once the IM login succeeds, stopped before a new registration.
 */
public class DaemonService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY has the system restart the service after it kills it.
		return START_STICKY;
	}
}
