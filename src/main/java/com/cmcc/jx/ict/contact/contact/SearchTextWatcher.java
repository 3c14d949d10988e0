package com.cmcc.jx.ict.contact.contact;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    final ContactFragment fragment;
    
	SearchTextWatcher(ContactFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Clearing the text inside a department reloads that department; otherwise the text goes
		// to the filter, where blank keeps the current cursor.
		if (s.toString().trim().equals("") && fragment.departmentPath.size() > 1) {
			fragment.providerHandler.asyncQueryDepartmentsByCompanyIDAndParentID(
					fragment.departmentPath.lastElement(), "0");
		} else {
			fragment.adapter.getFilter().filter(s);
		}
    }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}
