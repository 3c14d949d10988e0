/*
 * Recomputes contact visibility flags for one company in the background, then calls the completion
 * listener from onPostExecute. updateVisibility sums the rank of every Visibility row per
 * department and builds one provider batch. The batch first sets every contact whose is_visibility
 * is "0" to "1". Then, per department, it sets is_visibility "0" on the whole department (sum 3)
 * or on that department's employees of one rank.
 */
package com.cmcc.jx.ict.contact.contact;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.cmcc.jx.ict.contact.provider.Contact;
import com.cmcc.jx.ict.contact.provider.Visibility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class VisibilityUpdateTask extends AsyncTask<String, Void, String> {
	/**
	 * 根据ID存储可见部门的可见级别
	 */
	private HashMap<String, Integer> departmentRanks = new HashMap<String, Integer>();
	private String companyId;
	private ContactUtil.onContactCompleteListener listener;
	final ContactUtil util;

	public VisibilityUpdateTask(ContactUtil util, String companyId,
			ContactUtil.onContactCompleteListener listener) {
		super();
		this.util = util;
		this.companyId = companyId;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		return updateVisibility(params);
	}

	@Override
	protected void onPostExecute(String result) {
		notifyComplete(result);
	}

	protected String updateVisibility(String... params) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		// 根据companyId加载可见集合到departmentRanks中
		Cursor cursor = null;
		try {
			cursor = ContactUtil.context.getContentResolver().query(
					Visibility.CONTENT_URI, null, "company_id=?",
					new String[] { companyId }, null);
			while (cursor.moveToNext()) {
				String departmentId = cursor.getString(cursor
						.getColumnIndex("department_id"));
				// Duplicate rows for a department are summed, so ranks 1 and 2 give 3.
				if (departmentRanks.containsKey(departmentId)) {
					departmentRanks.put(
							departmentId,
							departmentRanks.get(departmentId)
									+ cursor.getInt(cursor
											.getColumnIndex("rank")));
				} else {
					departmentRanks.put(departmentId, cursor.getInt(cursor
							.getColumnIndex("rank")));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// This reset must stay first: the batch applies operations in order, so the per-department
		// updates below overwrite it for their matching rows.
		operations.add(ContentProviderOperation
				.newUpdate(Contact.CONTENT_URI)
				.withValue("is_visibility", "1")
				.withSelection("is_visibility=?",
						new String[] { "0" }).build());
		for (Map.Entry<String, Integer> entry : departmentRanks.entrySet()) {
			// A sum of 3 selects the department. A sum of 2 selects employees with rank "1", and
			// any other sum, such as 1, selects rank "0".
			switch (entry.getValue()) {
			case 3:
				// 部门可见
				operations.add(ContentProviderOperation
						.newUpdate(Contact.CONTENT_DEPARTMENT_URI)
						.withValue("is_visibility", "0")
						.withSelection(
								"department_id=? and company_id=?",
								new String[] { entry.getKey(), companyId })
						.build());
				break;
			default:
				// 员工可见，这里下级、个人可见都被决策为员工可见
				operations.add(ContentProviderOperation
						.newUpdate(Contact.CONTENT_EMPLOYEE_URI)
						.withValue("is_visibility", "0")
						.withSelection(
								"rank=? and department_id=? and company_id=?",
								new String[] {
										entry.getValue() == 2 ? "1" : "0",
										entry.getKey(), companyId }).build());
			}
		}
		// Remote or apply failures are only printed, and the task still reports completion
		// afterwards.
		try {
			ContactUtil.context.getContentResolver().applyBatch(
					"com.cmcc.jx.ict.contact.ContactProvider", operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void notifyComplete(String result) {
		// A null listener is allowed and just skips the callback.
		if (listener != null) {
			listener.onComplete();
		}
	}
}
