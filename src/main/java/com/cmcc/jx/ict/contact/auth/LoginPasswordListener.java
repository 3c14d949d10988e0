package com.cmcc.jx.ict.contact.auth;

import android.os.AsyncTask;
import android.os.Build;

import com.android.volley.Response;

class LoginPasswordListener
  implements Response.Listener<String>
{

	LoginPasswordListener(AuthUtil paramAuthUtil, boolean forceFull, AuthUtil.onAuthListener paramOnAuthListener)
	{
		super();
		this.authUtil = paramAuthUtil;

		this.forceFull = forceFull;
		this.listener = paramOnAuthListener;
	}

	public void executeTask(String paramString)
	{
		AuthSyncTask localAuthSyncTask = new AuthSyncTask(this.authUtil, true, paramString, this.forceFull, this.listener);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			localAuthSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else{
			localAuthSyncTask.execute(new String[0]);
		}
		
	}

	public void onResponse(String paramString)
	{
		executeTask(paramString);
	}

	final AuthUtil authUtil;
	private final boolean forceFull;
	private final AuthUtil.onAuthListener listener;
	
}
