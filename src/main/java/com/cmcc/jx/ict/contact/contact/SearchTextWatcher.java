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
		// Clearing the text inside a department reloads that department's rows, inside a company
		// its departments; otherwise the text goes to the filter, where blank lists the companies.
		if (s.toString().trim().equals("") && fragment.departmentPath.size() > 2) {
			fragment.providerHandler.asyncQueryContactsByCompanyIDAndParentID(
					fragment.departmentPath.get(1), fragment.departmentPath.lastElement());
		} else if (s.toString().trim().equals("") && fragment.departmentPath.size() > 1) {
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
