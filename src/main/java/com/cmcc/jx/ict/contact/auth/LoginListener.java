/*
 * Success listener for the device login: each response goes to a new AuthSyncTask built with the
 * AuthUtil, the flag true and the caller's listener.
 */
package com.cmcc.jx.ict.contact.auth;

import android.os.AsyncTask;
import android.os.Build;

import com.android.volley.Response;

class LoginListener
  implements Response.Listener<String>
{

	LoginListener(AuthUtil authUtil, AuthUtil.onAuthListener listener)
	{

		super();
		this.authUtil = authUtil;
		this.listener = listener;
	}

	public void executeTask(String response)
	{
		AuthSyncTask task = new AuthSyncTask(this.authUtil, true, response, this.listener);
		// On Honeycomb and later, the task runs on the thread pool rather than the serial default
		// executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		else
			task.execute(new String[0]);
	}

	public void onResponse(String response)
	{
		executeTask(response);
	}

	final AuthUtil authUtil;
	private final AuthUtil.onAuthListener listener;
}
