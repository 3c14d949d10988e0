/*
 * Routes a checkbox tap to the adapter handler for its row kind, using the cursor and position
 * captured when the listener was built.
 */
package com.cmcc.jx.ict.contact.contact;

import android.database.Cursor;
import android.view.View;

class CheckActionListener implements View.OnClickListener {
	final ContactSelectAdapter adapter;
	private int position;
	private int actionType;
	private Cursor cursor;

	public CheckActionListener(ContactSelectAdapter adapter, int position,
			int actionType, Cursor cursor) {
		this.adapter = adapter;
		this.position = position;
		this.actionType = actionType;
		this.cursor = cursor;
	}

	@Override
	public void onClick(View v) {
		// 0 is a company, 1 a department, 2 an employee; any other type does nothing.
		switch (actionType) {
		case 0:
			adapter.onCompanyCheck(cursor, position);
			break;
		case 1:
			adapter.onDepartmentCheck(cursor, position);
			break;
		case 2:
			adapter.onEmployeeCheck(cursor, position);
			break;
		default:
			break;
		}
	}
}
