/*
 * Toggles selection of one company in the background and carries that state down to every
 * department and employee stored under it. doInBackground reads the company row at the captured
 * position, flips its entry in the shared Selector maps, then walks all provider rows for that
 * company. onPostExecute redraws the list and the confirm button. The cursor must still hold the
 * row at that position when the task runs.
 */
package com.cmcc.jx.ict.contact.contact;

import android.database.Cursor;
import android.os.AsyncTask;

import com.cmcc.jx.ict.contact.ContactApplication;
import com.cmcc.jx.ict.contact.contact.bean.Company;
import com.cmcc.jx.ict.contact.contact.bean.Department;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;
import com.cmcc.jx.ict.contact.provider.Contact;

class CompanySelectTask extends AsyncTask {
	final ContactSelectAdapter adapter;
	private Cursor cursor;
	private int position;

	public CompanySelectTask(ContactSelectAdapter adapter, Cursor cursor,
			int position) {
		this.adapter = adapter;
		this.cursor = cursor;
		this.position = position;
	}

	protected String toggleCompanySelection(Integer... params) {
		cursor.moveToPosition(position);
		/*
		 * 处理公司自身选择
		 */
		String company_id = cursor.getString(cursor
				.getColumnIndex("company_id"));
		String company_name = cursor.getString(cursor
				.getColumnIndex("company_name"));
		// A company already in the map is deselected, otherwise added; the children below then
		// follow this new state.
		if (ContactApplication.Selector.mSelectedCompanys
				.containsKey(company_id))
			ContactApplication.Selector.mSelectedCompanys.remove(company_id);
		else {
			Company company = new Company();
			company.setCompany_id(company_id);
			company.setCompany_name(company_name);
			ContactApplication.Selector.mSelectedCompanys.put(company_id,
					company);
		}
		/*
		 * 处理公司下面部门和人员的选择或取消
		 */
		Cursor mCursor = null;
		// Closing in finally releases the cursor even if a column lookup throws.
		try {
			mCursor = adapter.activity
					.getContentResolver()
					.query(Contact.CONTENT_URI,
							null,
							"company_id=?",
							new String[] { company_id },
							null);
			// Rows of type 1 are departments and type 2 employees, other types are skipped; each
			// is made to match the company, added when it is now selected and removed when it is
			// not, whatever its earlier state.
			while (mCursor.moveToNext()) {
				Department department = new Department();
				department.setCompany_id(company_id);
				department.setId(mCursor.getString(mCursor
						.getColumnIndex("department_id")));
				department.setName(mCursor.getString(mCursor
						.getColumnIndex("department_name")));
				switch (mCursor.getInt(mCursor.getColumnIndex("type"))) {
				case 1:
					if (ContactApplication.Selector.mSelectedCompanys
							.containsKey(company_id)) {
						if (!ContactApplication.Selector.mSelectedDepartments
								.containsKey(department.getId()))
							ContactApplication.Selector.mSelectedDepartments
									.put(department.getId(), department);
					} else {
						if (ContactApplication.Selector.mSelectedDepartments
								.containsKey(department.getId()))
							ContactApplication.Selector.mSelectedDepartments
									.remove(department.getId());
					}
					break;
				case 2:
					// Employees are keyed by contact_id in the selection map.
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
					if (ContactApplication.Selector.mSelectedCompanys
							.containsKey(company_id)) {
						if (!ContactApplication.Selector.mSelectedEmployees
								.containsKey(simpleEmployee.getId()))
							ContactApplication.Selector.mSelectedEmployees.put(
									simpleEmployee.getId(), simpleEmployee);
					} else {
						if (ContactApplication.Selector.mSelectedEmployees
								.containsKey(simpleEmployee.getId()))
							ContactApplication.Selector.mSelectedEmployees
									.remove(simpleEmployee.getId());
					}
					break;
				default:
					break;
				}
			}
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
		}
		return null;
	}

	/**
	 * Runs on the main thread after the background pass, so the list checkboxes and the count on
	 * the confirm button reflect the updated maps.
	 */
	protected void refreshAfterSelect(String result) {
		adapter.notifyDataSetChanged();
		adapter.activity.updateConfirmButton();
	}

	@Override
	protected Object doInBackground(Object... params) {
		return toggleCompanySelection((Integer[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		refreshAfterSelect((String) result);
	}
}
