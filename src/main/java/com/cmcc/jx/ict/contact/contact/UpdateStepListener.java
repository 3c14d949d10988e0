/*
 * Counts sync steps in ContactUtil.requestCount for one company. When the count reaches 3, it
 * starts a VisibilityUpdateTask and passes the company's completion listener to it.
 */
package com.cmcc.jx.ict.contact.contact;

import android.os.AsyncTask;
import android.os.Build;

class UpdateStepListener implements StepListener {

    final ContactUtil util;
    private final String companyId;
    private final ContactUtil.onContactCompleteListener listener;

    UpdateStepListener(ContactUtil util, String companyId,
                       ContactUtil.onContactCompleteListener listener) {
        this.util = util;
        this.companyId = companyId;
        this.listener = listener;
    }

    @Override
    public void onStepsDone(int steps) {
        // The count lives on the ContactUtil, so every listener using the same util adds to one
        // total. The check for exactly 3 assumes that total starts at 0.
        util.requestCount += steps;
        // departments report 2 and employees 1, so 3 means both are done
        if (util.requestCount == 3) {
            VisibilityUpdateTask visibilityTask = new VisibilityUpdateTask(
                    util, companyId, listener);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                visibilityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                visibilityTask.execute();
            }
        }
    }

}
