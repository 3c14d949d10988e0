/*
 * When a contact download completes, dismisses the fragment's progress dialog if it exists and is
 * showing; otherwise does nothing.
 */
package com.cmcc.jx.ict.contact.contact;

class DownloadCompleteListener implements ContactUtil.onContactCompleteListener {
	final FragmentQueryHandler queryHandler;
    
	DownloadCompleteListener(FragmentQueryHandler queryHandler) {
		this.queryHandler = queryHandler;
	}

	@Override
	public void onComplete() {
		if (queryHandler.fragment.progressDialog!=null&&queryHandler.fragment.progressDialog.isShowing()) {
			queryHandler.fragment.progressDialog.dismiss();
		}
	}
}
