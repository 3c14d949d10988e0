/*
 * Stores one page of a company's employees from a compressed JSON response and decides whether
 * paging goes on. doInBackground parses the page and, if asked, queues a delete of the company's
 * employee rows. It queues one insert per employee, with name keys computed by
 * ConverChCharToEnUtil. Only on a short page does it also queue an update or insert of the
 * company's employee version, and the whole list goes to the provider as one batch. onPostExecute
 * then either requests the page after lastEmployeeId or reports 1 step to the step listener.
 */
package com.cmcc.jx.ict.contact.contact;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.contact.bean.Employee;
import com.cmcc.jx.ict.contact.contact.bean.EmployeeBean;
import com.cmcc.jx.ict.contact.provider.Contact;
import com.cmcc.jx.ict.contact.provider.Version;
import com.cmcc.jx.ict.contact.util.ConverChCharToEnUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

class EmployeeSyncTask extends AsyncTask<Boolean, Void, Boolean> {

    final ContactUtil util;
    private String json;
    private StepListener callback;
    private String companyId;
    private Response.ErrorListener errorListener;
    /**
     * When true, the batch starts by deleting every stored employee of the company, so this page's
     * inserts replace them.
     */
    private boolean deleteExisting;
    /**
     * Id of this page's last employee, which onPostExecute uses to request the following page. It
     * stays null for an empty page, which always finishes.
     */
    private String lastEmployeeId;

    public EmployeeSyncTask(ContactUtil util, boolean deleteExisting, String companyId, String json,
                            Response.ErrorListener errorListener, StepListener callback) {
        this.util = util;
        this.deleteExisting = deleteExisting;
        this.json = json;
        this.companyId = companyId;
        this.errorListener = errorListener;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        // The response is uncompressed into the same field before Gson parses it.
        json = util.uncompress(json);
        EmployeeBean employeeBean = new Gson().fromJson(json, new EmployeeBeanToken(this).getType());

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentValues values = new ContentValues();
        if (deleteExisting) {
            operations.add(ContentProviderOperation.newDelete(Contact.CONTENT_EMPLOYEE_URI)
                    .withSelection("company_id=?",
                            new String[]{companyId}).build());
        }
        // The last id of this page is kept for the next page request. An empty page (the one after
        // a full page of exactly 3000) has none, and is the last page.
        if (!employeeBean.getEmployeeList().isEmpty()) {
            lastEmployeeId = employeeBean.getEmployeeList()
                    .get(employeeBean.getEmployeeList().size() - 1).getId();
        }
        // One ContentValues object is cleared and refilled for each employee, so no field of the
        // previous employee carries over.
        for (Employee employee : employeeBean.getEmployeeList()) {
            values.clear();
            values.put("company_id",
                    employee.getCompany_id());
            // The employee's department id fills both parent_id and department_id.
            values.put("parent_id",
                    employee.getDepartment_id());
            values.put("department_name",
                    employee.getDepartment_name());
            values.put("department_id", employee
                    .getDepartment_id());
            // Type 2 marks an employee row, as opposed to the departments' type 1.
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
            // lastname_num holds the same key as lastname_py, run through converEnToNumber.
            // name_num below does the same for name_py.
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
            // Every inserted employee starts with imvaild "0" and visible.
            values.put("imvaild", "0");
            values.put("is_visibility", "1");
            values.put("rank", employee.getE_type());
            operations.add(ContentProviderOperation
                    .newInsert(Contact.CONTENT_EMPLOYEE_URI)
                    .withValues(values).build());
        }
        // With 3000 employees in the page this stays false, and onPostExecute fetches another
        // page. With 1200 the version is stored and it becomes true.
        boolean isFinish = false;
        // a page of 3000 or more means further employees are still to be fetched
        if (employeeBean.getEmployeeList().size() < 3000) {
            Cursor cursor = null;
            try {
                // The employee version is written only with the short final page, so the stored
                // version changes only once paging reaches that page.
                cursor = ContactUtil.context.getContentResolver().query(
                        Version.CONTENT_URI,
                        null,
                        "company_id=?",
                        new String[]{companyId}, null);
                // Updating only employee_version keeps whatever department_version the department
                // sync stored in the same row.
                if (cursor.moveToNext()) {
                    operations
                            .add(ContentProviderOperation
                                    .newUpdate(Version.CONTENT_URI)
                                    .withValue("employee_version",
                                            employeeBean.getEmployeeVersion())
                                    .withSelection("company_id=?",
                                            new String[]{companyId}).build());
                } else {
                    // The reused values object is cleared of the last employee's fields before the
                    // version row is built from it.
                    values.clear();
                    values.put("company_id",
                            companyId);
                    values.put("employee_version",
                            employeeBean.getEmployeeVersion());
                    operations.add(ContentProviderOperation
                            .newInsert(Version.CONTENT_URI).withValues(values)
                            .build());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            isFinish = true;
        }
        try {
            // A failed batch is only printed, so isFinish still decides between the next page and
            // done.
            ContactUtil.context.getContentResolver().applyBatch(
                    "com.cmcc.jx.ict.contact.ContactProvider", operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFinish;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!result) {
            // Requests the page after lastEmployeeId and passes on the same error listener and
            // step callback.
            util.requestEmployeePage(companyId, lastEmployeeId, errorListener, callback);
        } else {
            // 1 is the employees' share of the total of 3.
            callback.onStepsDone(1);
        }
    }

}
