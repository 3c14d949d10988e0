package com.cmcc.jx.ict.contact.auth;

import android.os.AsyncTask;
import android.os.Build;

import com.android.volley.Response;

class RegisterListener
  implements Response.Listener<String>
{

	RegisterListener(AuthUtil paramAuthUtil, AuthUtil.onAuthListener paramOnAuthListener)
    {

        super();
        this.authUtil = paramAuthUtil;
        this.listener = paramOnAuthListener;
    }

    public void executeTask(String paramString)
    {
        AuthSyncTask localAuthSyncTask = new AuthSyncTask(this.authUtil, false, paramString, this.listener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {

            localAuthSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        } else
        {
            localAuthSyncTask.execute(new String[0]);
        }
    }

    public void onResponse(String paramString)
    {
        executeTask(paramString);
    }

    final AuthUtil authUtil;
    private final AuthUtil.onAuthListener listener;

}
