/*
 * Hands an employee change response from Volley to an EmployeeUpdateTask. The task gets the
 * company id, the error listener and the step callback it needs to apply the changes or fall back
 * to a full download.
 */
package com.cmcc.jx.ict.contact.contact;

import com.android.volley.Response;

class EmployeeUpdateResponseListener implements Response.Listener<String> {

    final ContactUtil util;
    private final Response.ErrorListener errorListener;
    private final StepListener callback;
    private final String companyId;

    EmployeeUpdateResponseListener(ContactUtil util, String companyId,
                                   Response.ErrorListener errorListener, StepListener callback) {
        this.util = util;
        this.companyId = companyId;
        this.errorListener = errorListener;
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        if (response != null) {
            EmployeeUpdateTask employeeTask = new EmployeeUpdateTask(
                    util, companyId, response, errorListener, callback);
            // This task uses plain execute(), so on Honeycomb and later it runs on the serial
            // executor rather than the thread pool.
            employeeTask.execute();
        }
    }

}
