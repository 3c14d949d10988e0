/*
 * Success listener for the password login: each response goes to a new AuthSyncTask built with the
 * AuthUtil, the flag true, the forceFull value chosen by LoginClickListener and the caller's
 * listener.
 */
package com.cmcc.jx.ict.contact.auth;

import android.os.AsyncTask;
import android.os.Build;

import com.android.volley.Response;

class LoginPasswordListener
  implements Response.Listener<String>
{

	LoginPasswordListener(AuthUtil authUtil, boolean forceFull, AuthUtil.onAuthListener listener)
	{
		super();
		this.authUtil = authUtil;

		this.forceFull = forceFull;
		this.listener = listener;
	}

	public void executeTask(String response)
	{
		// Uses the AuthSyncTask constructor that also takes forceFull; the thread-pool choice
		// below matches the other listeners.
		AuthSyncTask task = new AuthSyncTask(this.authUtil, true, response, this.forceFull, this.listener);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else{
			task.execute(new String[0]);
		}
		
	}

	public void onResponse(String response)
	{
		executeTask(response);
	}

	final AuthUtil authUtil;
	private final boolean forceFull;
	private final AuthUtil.onAuthListener listener;
	
}
