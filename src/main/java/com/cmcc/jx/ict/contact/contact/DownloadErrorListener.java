/*
 * On a Volley error during the contact download, dismisses the fragment's progress dialog if one
 * exists and is showing, since that dialog cannot be cancelled by the user.
 */
package com.cmcc.jx.ict.contact.contact;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class DownloadErrorListener implements Response.ErrorListener {
	final FragmentQueryHandler queryHandler;
    
	DownloadErrorListener(FragmentQueryHandler queryHandler) {
		this.queryHandler = queryHandler;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (queryHandler.fragment.progressDialog!=null&&queryHandler.fragment.progressDialog.isShowing()) {
			queryHandler.fragment.progressDialog.dismiss();
		}
	}
}
