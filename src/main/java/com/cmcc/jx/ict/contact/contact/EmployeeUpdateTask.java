/*
 * Applies a list of incremental employee changes to a company's stored employees, or falls back to
 * a full employee download. doInBackground parses the compressed response, but only when the list
 * length matches the declared update size. In that case it queues one insert, update or delete per
 * change, plus an update of the company's employee version to the returned version, and sends them
 * as one batch. onPostExecute reports 1 step on success. On a size mismatch it calls
 * requestEmployees instead, without writing anything.
 */
package com.cmcc.jx.ict.contact.contact;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.contact.bean.Employee;
import com.cmcc.jx.ict.contact.contact.bean.EmployeeUpdate;
import com.cmcc.jx.ict.contact.contact.bean.EmployeeUpdateBean;
import com.cmcc.jx.ict.contact.provider.Contact;
import com.cmcc.jx.ict.contact.provider.Version;
import com.cmcc.jx.ict.contact.util.ConverChCharToEnUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

class EmployeeUpdateTask extends AsyncTask<String, Void, Boolean> {

    final ContactUtil util;
    private String json;
    private String companyId;
    private Response.ErrorListener errorListener;
    private StepListener callback;

    public EmployeeUpdateTask(ContactUtil util, String companyId, String json,
                              Response.ErrorListener errorListener, StepListener callback) {
        this.util = util;
        this.companyId = companyId;
        this.json = json;
        this.errorListener = errorListener;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The response is uncompressed into the same field before Gson parses it.
        json = util.uncompress(json);
        EmployeeUpdateBean employeeBean = new Gson().fromJson(json, new EmployeeUpdateBeanToken(this).getType());
        // A list that differs from getUpdateSize, for example 48 changes where 50 are declared,
        // writes nothing and returns false, which triggers the full download.
        if (employeeBean.getUpdateList().size() == employeeBean.getUpdateSize()) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            ContentValues values = new ContentValues();
            // One ContentValues object is cleared and refilled per change. Full row values are
            // built for every action, but a delete uses only the employee id.
            for (EmployeeUpdate employeeUpdate : employeeBean.getUpdateList()) {
                values.clear();
                Employee employee = employeeUpdate.getEmployee();
                values.put("company_id",
                        employee.getCompany_id());
                values.put("parent_id",
                        employee.getDepartment_id());
                values.put("department_name",
                        employee.getDepartment_name());
                values.put("department_id", employee
                        .getDepartment_id());
                // Type 2 marks an employee row, as in the full employee sync.
                values.put("type", 2);
                values.put("contact_id", employee.getId());
                values.put("order_id",
                        employee.getOrder_id());
                values.put("contact_name", employee.getName());

                values.put("mobile",
                        employee.getMobile_no());
                // An empty short number is stored as ContactContants.DEFAULT_SHORT.
                values.put("short", employee.getShort_no()
                        .equals("") ? ContactContants.DEFAULT_SHORT : employee.getShort_no());
                values.put("home", employee.getTele_no());
                values.put("email", employee.getEmail());
                values.put("post",
                        employee.getE_position());
                values.put(
                        "lastname_py",
                        ConverChCharToEnUtil
                                .converterToAllFirstSpellsUppercase(employee
                                        .getName()));
                // The _num columns hold the matching _py keys run through converEnToNumber.
                values.put(
                        "lastname_num",
                        ConverChCharToEnUtil
                                .converEnToNumber(ConverChCharToEnUtil
                                        .converterToAllFirstSpellsUppercase(employee
                                                .getName())));
                values.put(
                        "name_py",
                        ConverChCharToEnUtil
                                .converterToPingYingHeadUppercase(employee
                                        .getName()));
                values.put(
                        "name_num",
                        ConverChCharToEnUtil
                                .converEnToNumber(ConverChCharToEnUtil
                                        .converterToPingYingHeadUppercase(employee
                                                .getName())));
                values.put("mobile_isdisplay",
                        employee.getMobile_no_display());
                values.put("is_visibility", "1");
                values.put("rank", employee.getE_type());
                // action type: A = add, M = modify, D = delete
                switch (employeeUpdate.getActionType().charAt(0)) {
                    // Any first letter other than A, M or D queues no operation for that change.
                    case 'A':
                        // Only added rows get imvaild "0", so a modify leaves the stored imvaild
                        // unchanged.
                        values.put("imvaild", "0");
                        operations.add(ContentProviderOperation
                                .newInsert(Contact.CONTENT_EMPLOYEE_URI)
                                .withValues(values).build());
                        break;
                    case 'M':
                        // A modify rewrites every column above on the rows whose contact_id equals
                        // the employee's id.
                        operations
                                .add(ContentProviderOperation
                                        .newUpdate(Contact.CONTENT_EMPLOYEE_URI)
                                        .withValues(values)
                                        .withSelection(
                                                "contact_id=?",
                                                new String[]{employee.getId()})
                                        .build());
                        break;
                    case 'D':
                        // A delete matches rows by contact_id only.
                        operations.add(ContentProviderOperation
                                .newDelete(Contact.CONTENT_EMPLOYEE_URI)
                                .withSelection(
                                        "contact_id=?",
                                        new String[]{employee.getId()})
                                .build());
                        break;
                }
            }
            // The version update is queued after every change and has no insert fallback, so it
            // takes effect only where the company already has a version row.
            operations.add(ContentProviderOperation
                    .newUpdate(Version.CONTENT_URI).withSelection(
                            "company_id=?",
                            new String[]{companyId}).withValue("employee_version", employeeBean.getReturnVersion()).build());
            // A batch exception is only printed. True is still returned, so the step is reported
            // as done.
            try {
                ContactUtil.context.getContentResolver().applyBatch(
                        "com.cmcc.jx.ict.contact.ContactProvider", operations);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // 1 is the employees' share of the total of 3.
        if (result) {
            callback.onStepsDone(1);
        } else {
            // The fallback asks for the company's whole employee list and passes on the same error
            // listener and step callback.
            util.requestEmployees(companyId, errorListener, callback);
        }
    }
}
