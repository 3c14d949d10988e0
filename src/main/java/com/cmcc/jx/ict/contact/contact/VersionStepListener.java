/*
 * Counts sync steps for a version-check sync. At a total of 3 it starts a VisibilityUpdateTask and
 * passes the completion listener to it. It reaches ContactUtil through the VersionResponseListener
 * that created it.
 */
package com.cmcc.jx.ict.contact.contact;

import android.os.AsyncTask;
import android.os.Build;

class VersionStepListener implements StepListener {

    final VersionResponseListener versionListener;
    private final String companyId;
    private final ContactUtil.onContactCompleteListener completeListener;

    VersionStepListener(VersionResponseListener versionListener,
                        String companyId, ContactUtil.onContactCompleteListener completeListener) {
        this.versionListener = versionListener;
        this.companyId = companyId;
        this.completeListener = completeListener;
    }

    @Override
    public void onStepsDone(int steps) {
        // The total is the util's requestCount, the same field UpdateStepListener adds to. It can
        // reach 3 at once from VersionCheckTask, or as 2 and 1 from the department and employee
        // syncs.
        versionListener.util.requestCount += steps;
        // departments report 2 and employees 1, so 3 means both are done
        if (versionListener.util.requestCount == 3) {
            VisibilityUpdateTask visibilityTask = new VisibilityUpdateTask(
                    versionListener.util, companyId, completeListener);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                visibilityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                visibilityTask.execute();
            }
        }
    }

}
