/*
 * Caches the name view of one company row and its adapter.
 */
package com.cmcc.jx.ict.contact.more;

import android.widget.TextView;

class CompanyViewHolder {

	final DefaultCompanyAdapter adapter;

	CompanyViewHolder(DefaultCompanyAdapter adapter) {
		this.adapter = adapter;
	}
	TextView nameText;
}
