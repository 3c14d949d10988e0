/*
 * Receives a department response string from Volley and hands it to a DepartmentSyncTask. The task
 * parses and stores it off the main thread, using the same company id and step callback.
 */
package com.cmcc.jx.ict.contact.contact;

import android.os.AsyncTask;
import android.os.Build;

import com.android.volley.Response;

class DepartmentResponseListener implements Response.Listener<String> {

    final ContactUtil util;
    private final String companyId;
    private final StepListener callback;

    DepartmentResponseListener(ContactUtil util, String companyId,
                               StepListener callback) {
        this.util = util;
        this.companyId = companyId;
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        // A null response starts no task, so the departments never report their steps.
        if (response != null) {
            DepartmentSyncTask departmentTask = new DepartmentSyncTask(util,
                    companyId, response, callback);
            // From Honeycomb on, the thread pool lets this task run alongside the employee tasks
            // instead of queuing behind them on the serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                departmentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                departmentTask.execute();
            }

        }
    }

}
