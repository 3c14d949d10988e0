/*
 * Replaces a company's stored departments with those in a compressed JSON response and records the
 * response's department version, sending all of it as one content-provider batch. doInBackground
 * uncompresses and parses the response. It then queues a delete of the company's department rows,
 * one insert per department, and an update or insert of the company's version row. onPostExecute
 * then reports 2 steps to the step listener. Because the delete is queued before the inserts in
 * the same batch, the inserts rebuild the company's departments rather than adding to the old
 * ones.
 */
package com.cmcc.jx.ict.contact.contact;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.cmcc.jx.ict.contact.contact.bean.Department;
import com.cmcc.jx.ict.contact.contact.bean.DepartmentBean;
import com.cmcc.jx.ict.contact.provider.Contact;
import com.cmcc.jx.ict.contact.provider.Version;
import com.google.gson.Gson;

import java.util.ArrayList;

class DepartmentSyncTask extends AsyncTask<String, Void, String> {

    final ContactUtil util;
    private String json;
    private StepListener callback;
    private String companyId;

    public DepartmentSyncTask(ContactUtil util, String companyId, String json,
                              StepListener callback) {
        this.util = util;
        this.companyId = companyId;
        this.json = json;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        // The response arrives compressed, and the uncompressed text replaces the field before
        // parsing.
        json = util.uncompress(json);
        DepartmentBean departmentBean = new Gson().fromJson(json, new DepartmentBeanToken(this).getType());
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentValues values = new ContentValues();
        operations.add(ContentProviderOperation.newDelete(Contact.CONTENT_DEPARTMENT_URI)
                .withSelection("company_id=?",
                        new String[]{companyId}).build());
        // One ContentValues object is cleared and refilled for each department, so no field of the
        // previous department carries over.
        for (Department department : departmentBean.getDepartmentList()) {
            values.clear();
            values.put("company_id",
                    department.getCompany_id());
            values.put("department_id",
                    department.getId());
            // Department rows are written with type 1, while the employee tasks write type 2.
            values.put("type", 1);
            values.put("department_name",
                    department.getName());
            values.put("order_id",
                    department.getOrder_id());
            values.put("parent_id",
                    department.getP_department_id());

            // Every department from the response is stored as visible.
            values.put("is_visibility", "1");
            operations.add(ContentProviderOperation
                    .newInsert(Contact.CONTENT_DEPARTMENT_URI)
                    .withValues(values).build());
        }
        Cursor cursor = null;
        try {
            // The version table is read first to choose between updating the company's row and
            // inserting a new one.
            cursor = ContactUtil.context.getContentResolver().query(
                    Version.CONTENT_URI,
                    null,
                    "company_id=?",
                    new String[]{companyId}, null);
            // Any existing version row is updated, also one that the employee sync wrote first
            // without a department_version. Otherwise a new row with company_id is inserted.
            if (cursor.moveToNext()) {
                operations
                        .add(ContentProviderOperation
                                .newUpdate(Version.CONTENT_URI)
                                .withValue("department_version",
                                        departmentBean.getDepartmentVersion())
                                .withSelection("company_id=?",
                                        new String[]{companyId}).build());
            } else {
                operations.add(ContentProviderOperation
                        .newInsert(Version.CONTENT_URI)
                        .withValue("department_version",
                                departmentBean.getDepartmentVersion())
                        .withValue("company_id", companyId)
                        .build());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            // The batch goes to the provider by its authority name. An exception is only printed,
            // so onPostExecute still reports the steps as done.
            ContactUtil.context.getContentResolver().applyBatch("com.cmcc.jx.ict.contact.ContactProvider",
                    operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // 2 is this task's share of the total of 3 that starts the visibility update.
        callback.onStepsDone(2);
    }

}
