/*
 * Starts the version check for a company once Volley returns the check response. It carries the
 * stored department and employee versions, the error listener and the completion listener into a
 * VersionCheckTask. It also builds the VersionStepListener for that check, which reads the shared
 * count through this listener's util field.
 */
package com.cmcc.jx.ict.contact.contact;

import android.os.AsyncTask;
import android.os.Build;

import com.android.volley.Response;

class VersionResponseListener implements Response.Listener<String> {

    final ContactUtil util;
    private final String departmentVersion;
    private final String employeeVersion;
    private final Response.ErrorListener errorListener;
    private final String companyId;
    private final ContactUtil.onContactCompleteListener completeListener;

    VersionResponseListener(ContactUtil util, String companyId,
                            String departmentVersion, String employeeVersion,
                            Response.ErrorListener errorListener,
                            ContactUtil.onContactCompleteListener completeListener) {
        this.util = util;
        this.companyId = companyId;
        this.departmentVersion = departmentVersion;
        this.employeeVersion = employeeVersion;
        this.errorListener = errorListener;
        this.completeListener = completeListener;
    }

    @Override
    public void onResponse(String response) {
        if (response != null) {
            // A null response starts no check, so no steps are counted and the completion listener
            // is not reached through this path.
            VersionCheckTask checkTask = new VersionCheckTask(util, companyId,
                    response, departmentVersion, employeeVersion, errorListener,
                    new VersionStepListener(this,
                            companyId, completeListener));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                checkTask.execute();
            }
        }
    }

}
