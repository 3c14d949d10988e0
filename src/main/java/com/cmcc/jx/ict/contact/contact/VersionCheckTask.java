/*
 * Decides from a version check response which parts of a company's contacts need syncing and
 * starts the matching requests. doInBackground returns false when both sides are flagged "false".
 * Otherwise it requests a full download for each side with no stored version and a page or change
 * request for each flagged side that has a stored version. It adds each stored but unflagged side
 * to unchangedSteps. onPostExecute then reports the steps that no started request will report.
 */
package com.cmcc.jx.ict.contact.contact;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.Response;
import com.cmcc.jx.ict.contact.contact.bean.VersionBean;
import com.google.gson.Gson;

class VersionCheckTask extends AsyncTask<String, Void, Boolean> {

    final ContactUtil util;
    private String json;
    private String departmentVersion;
    private String employeeVersion;
    private StepListener callback;
    private String companyId;
    private Response.ErrorListener errorListener;
    /**
     * The steps of a side that is stored and not flagged, which no request reports: 2 for the
     * departments, 1 for the employees.
     */
    private int unchangedSteps;

    public VersionCheckTask(ContactUtil util, String companyId, String json,
                            String departmentVersion, String employeeVersion,
                            Response.ErrorListener errorListener, StepListener callback) {
        this.util = util;
        this.companyId = companyId;
        this.json = json;
        this.departmentVersion = departmentVersion;
        this.employeeVersion = employeeVersion;
        this.errorListener = errorListener;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The version response is parsed as it arrives, without the uncompress step the sync tasks
        // use.
        VersionBean versionBean = new Gson().fromJson(json, new VersionBeanToken(this).getType());
        if (versionBean.getIsDepartmentUpdate().equals("false")
                && versionBean.getIsEmployeeUpdate().equals("false")) {
            return false;
        } else {
            // A side with no stored version is downloaded in full whether or not it is flagged.
            if (TextUtils.isEmpty(departmentVersion)) {
                util.requestDepartments(companyId, errorListener, callback);
            }
            if (TextUtils.isEmpty(employeeVersion)) {
                util.requestEmployees(companyId, errorListener, callback);
            }
            // A flag other than "true" on a stored side counts as unchanged. For example, with
            // both versions stored and only employees flagged, one change request starts and
            // unchangedSteps is 2.
            if (versionBean.getIsDepartmentUpdate().equals("true")) {
                if (!TextUtils.isEmpty(departmentVersion)) {
                    util.requestDepartmentsPage(companyId,
                            departmentVersion, errorListener, callback);
                }
            } else if (!TextUtils.isEmpty(departmentVersion)) {
                unchangedSteps += 2;
            }
            if (versionBean.getIsEmployeeUpdate().equals("true")) {
                if (!TextUtils.isEmpty(employeeVersion)) {
                    util.requestVersionUpdate(companyId,
                            employeeVersion, errorListener, callback);
                }
            } else if (!TextUtils.isEmpty(employeeVersion)) {
                unchangedSteps += 1;
            }
            return true;
        }
    }

    @Override
    protected void onPostExecute(Boolean isUpdate) {
        // Reporting 3 in one step lets a counter at 0 reach 3 and start the visibility update
        // without any sync; the unchanged side of a one-sided update is reported the same way.
        if (!isUpdate) {
            callback.onStepsDone(3);
        } else if (unchangedSteps > 0) {
            callback.onStepsDone(unchangedSteps);
        }
    }

}
