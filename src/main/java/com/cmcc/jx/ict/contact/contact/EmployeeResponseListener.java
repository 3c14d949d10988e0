/*
 * Takes an employee page response from Volley and starts an EmployeeSyncTask on it. It passes
 * along the company id, the error listener and the step callback, so the task can request the
 * following page or report its step.
 */
package com.cmcc.jx.ict.contact.contact;

import android.os.AsyncTask;
import android.os.Build;

import com.android.volley.Response;

class EmployeeResponseListener implements Response.Listener<String> {

    final ContactUtil util;
    private final String fullSyncFlag;
    private final Response.ErrorListener errorListener;
    private final StepListener callback;
    private final String companyId;

    EmployeeResponseListener(ContactUtil util, String fullSyncFlag,
                             String companyId, Response.ErrorListener errorListener,
                             StepListener callback) {
        this.util = util;
        this.fullSyncFlag = fullSyncFlag;
        this.companyId = companyId;
        this.errorListener = errorListener;
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        // A null response starts nothing, so the employee side never reports its step.
        if (response != null) {
            // A fullSyncFlag of "0" makes the task delete the company's stored employees before
            // inserting this page. Any other value keeps them and adds this page's rows.
            EmployeeSyncTask employeeTask = new EmployeeSyncTask(util,
                    fullSyncFlag.equals("0"), companyId, response,
                    errorListener, callback);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                employeeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                employeeTask.execute();
            }
        }
    }

}
