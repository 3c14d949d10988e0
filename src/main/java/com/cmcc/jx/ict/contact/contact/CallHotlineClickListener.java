/*
 * Click handler that passes the fragment's host activity and a fixed number string to
 * Util.Device.call.
 */
package com.cmcc.jx.ict.contact.contact;

import android.view.View;

import com.cmcc.jx.ict.contact.util.Util;

class CallHotlineClickListener implements View.OnClickListener {
    final ContactFragment fragment;
    
	CallHotlineClickListener(ContactFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Util.Device.call(fragment.getActivity(), "555000");
	}
}
