/*
 * Removes one employee from the confirm list. It deletes the id from the selection map, drops the
 * entry from the adapter's list at the captured position, then redraws.
 */
package com.cmcc.jx.ict.contact.contact;

import android.view.View;

import com.cmcc.jx.ict.contact.ContactApplication;

class RemoveEmployeeClickListener implements View.OnClickListener {
    final ConfirmAdapter adapter;
    
	private int position;
	public RemoveEmployeeClickListener(ConfirmAdapter adapter, int position) {
		this.adapter = adapter;
		this.position=position;
	}

	@Override
	public void onClick(View v) {
		// The map entry goes first, while get(position) still finds this employee.
		ContactApplication.Selector.mSelectedEmployees.remove(adapter.employees.get(position).getId());
		adapter.employees.remove(position);
		adapter.notifyDataSetChanged();
	}

}
