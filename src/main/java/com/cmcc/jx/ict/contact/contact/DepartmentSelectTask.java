/*
 * Toggles selection of a department together with all its sub-departments and their employees, off
 * the main thread. It reads the tapped row, collects the ids of every descendant department by
 * recursive provider queries, then selects or deselects the employees whose parent is any of them,
 * and finally flips each collected department in the shared Selector maps. The state comes from
 * the tapped department: already selected means clear the whole subtree, otherwise select it.
 */
package com.cmcc.jx.ict.contact.contact;

import android.database.Cursor;
import android.os.AsyncTask;

import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;
import com.cmcc.jx.ict.contact.provider.Contact;

class DepartmentSelectTask extends AsyncTask {
	final ContactSelectAdapter adapter;
	private Cursor cursor;
	private int position;

	public DepartmentSelectTask(ContactSelectAdapter adapter, Cursor cursor,
			int position) {
		this.adapter = adapter;
		this.cursor = cursor;
		this.position = position;
	}

	/**
	 * 递归查询子部门ID，返回以逗号开头分隔、带引号的ID串
	 */
	private String recursiveGetDeptIds(String company_id_str, String parent_id) {
		Cursor deptCursor = null;
		// E.g. children 7 and 9 of the parent, where 9 has child 11, give ",'7','9','11'": each id
		// is followed by its own subtree, depth first.
		String dept_ids = new String();
		try {
			deptCursor = adapter.activity
					.getContentResolver()
					.query(Contact.CONTENT_DEPARTMENT_URI,
							new String[] { "department_id" },
							"parent_id=? and company_id=?",
							new String[] { parent_id, company_id_str },
							null);
			// Recursion ends at departments with no children; each level opens and closes its own
			// cursor.
			while (deptCursor.moveToNext()) {
				dept_ids = dept_ids
						+ ",'"
						+ deptCursor.getString(deptCursor
								.getColumnIndex("department_id")) + "'";
				dept_ids = dept_ids
						+ this.recursiveGetDeptIds(company_id_str, deptCursor
								.getString(deptCursor
										.getColumnIndex("department_id")));
			}
		} finally {
			if (deptCursor != null) {
				deptCursor.close();
				deptCursor = null;
			}
		}
		return dept_ids;
	}

	protected String toggleDepartmentSelection(Integer... params) {
		cursor.moveToPosition(position);
		/*
		 * 选择确认的Department
		 */
		String dept_ids = "'"
				+ cursor.getString(cursor.getColumnIndex("department_id"))
				+ "'";
		// With tapped department 5, dept_ids becomes "'5','7','9','11'", which split turns into
		// four quoted ids.
		dept_ids = dept_ids
				+ this.recursiveGetDeptIds(
						cursor.getString(cursor.getColumnIndex("company_id")),
						cursor.getString(cursor.getColumnIndex("department_id")));
		String[] dept_id_array = dept_ids.split(",");
		// Slot 0 is the company id and slots 1..n the unquoted department ids, matching one ? per
		// department, e.g. "?,?,?,?" for four.
		String[] selectionArgs = new String[dept_id_array.length + 1];
		selectionArgs[0] = cursor.getString(cursor.getColumnIndex("company_id"));
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < dept_id_array.length; i++) {
			if (i > 0)
				placeholders.append(",");
			placeholders.append("?");
			selectionArgs[i + 1] = dept_id_array[i].replace("'", "");
		}
		Cursor mCursor = null;
		try {
			mCursor = adapter.activity
					.getContentResolver()
					.query(Contact.CONTENT_EMPLOYEE_URI,
							null,
							"company_id=? and parent_id in ("
									+ placeholders.toString() + ")",
							selectionArgs,
							null);
			while (mCursor.moveToNext()) {
				SimpleEmployee simpleEmployee = new SimpleEmployee();
				simpleEmployee.setId(mCursor.getString(mCursor
						.getColumnIndex("contact_id")));
				simpleEmployee.setShort_no(mCursor.getString(mCursor
						.getColumnIndex("short")));
				simpleEmployee.setMobile_no(mCursor.getString(mCursor
						.getColumnIndex("mobile")));
				simpleEmployee.setEmail(mCursor.getString(mCursor
						.getColumnIndex("email")));
				simpleEmployee.setName(mCursor.getString(mCursor
						.getColumnIndex("contact_name")));
				// Employees are removed when the tapped department is already selected, added
				// otherwise; the department map is not yet changed at this point, so this test and
				// isCheck below agree.
				if (ContactApplication.Selector.mSelectedDepartments
						.containsKey(cursor.getString(cursor
								.getColumnIndex("department_id")))) {
					if (ContactApplication.Selector.mSelectedEmployees
							.containsKey(simpleEmployee.getId()))
						ContactApplication.Selector.mSelectedEmployees
								.remove(simpleEmployee.getId());
				} else {
					if (!ContactApplication.Selector.mSelectedEmployees
							.containsKey(simpleEmployee.getId()))
						ContactApplication.Selector.mSelectedEmployees.put(
								simpleEmployee.getId(), simpleEmployee);
				}
			}
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
		/*
		 * 选择子部门
		 */
		boolean isCheck = ContactApplication.Selector.mSelectedDepartments
				.containsKey(cursor
						.getString(cursor
								.getColumnIndex("department_id")));
		
		// Includes the tapped department itself, as it is first in the array.
		for (int i = 0; i < dept_id_array.length; i++) {
			if (isCheck) {
				if (ContactApplication.Selector.mSelectedDepartments
						.containsKey(dept_id_array[i].replace("'", "")))
					ContactApplication.Selector.mSelectedDepartments
							.remove(dept_id_array[i].replace("'", ""));
			} else {
				// Selected departments are stored with a null value; only the key matters here.
				if (!ContactApplication.Selector.mSelectedDepartments
						.containsKey(dept_id_array[i].replace("'", "")))
					ContactApplication.Selector.mSelectedDepartments.put(
							dept_id_array[i].replace("'", ""), null);
			}
		}
		return null;
	}

	/**
	 * Back on the main thread, redraws checkboxes and the confirm button count.
	 */
	protected void refreshAfterSelect(String result) {
		adapter.notifyDataSetChanged();
		adapter.activity.updateConfirmButton();
	}

	@Override
	protected Object doInBackground(Object... params) {
		return toggleDepartmentSelection((Integer[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		refreshAfterSelect((String) result);
	}
}
