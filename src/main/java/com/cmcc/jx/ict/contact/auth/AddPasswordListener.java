/*
 * Success listener for AuthUtil.addPassword: each response string is handed to a new AuthSyncTask
 * built with the AuthUtil, the flag true and the caller's onAuthListener.
 */
package com.cmcc.jx.ict.contact.auth;

import android.os.AsyncTask;
import android.os.Build;

import com.android.volley.Response;

class AddPasswordListener
  implements Response.Listener<String>
{
    AddPasswordListener(AuthUtil authUtil, AuthUtil.onAuthListener listener)
    {
        this.authUtil = authUtil;
        this.listener = listener;
    }

   public void executeTask(String response)
    {
        AuthSyncTask task = new AuthSyncTask(authUtil, true, response, listener);
        // From Honeycomb on, the thread-pool executor lets the task run alongside other AsyncTasks
        // instead of queuing behind them on the serial default.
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
