package com.cmcc.jx.ict.contact.auth;

import android.os.AsyncTask;
import android.os.Build;

import com.android.volley.Response;

class AddPasswordListener
  implements Response.Listener<String>
{
    AddPasswordListener(AuthUtil paramAuthUtil, AuthUtil.onAuthListener paramOnAuthListener)
    {
        authUtil = paramAuthUtil;
        listener = paramOnAuthListener;
    }

   public void executeTask(String s)
    {
        AuthSyncTask authsynctask = new AuthSyncTask(authUtil, true, s, listener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            authsynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        else
            authsynctask.execute(new String[0]);
    }

    public void onResponse(String s)
    {
        executeTask(s);
    }

    final AuthUtil authUtil;
    private final AuthUtil.onAuthListener listener;
}
