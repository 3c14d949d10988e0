/*
 * Closes the sync progress dialog of the activity behind the click listener once the contact
 * download reports completion.
 */
package com.cmcc.jx.ict.contact.more;

import com.cmcc.jx.ict.contact.contact.ContactUtil;

class SyncCompleteListener implements ContactUtil.onContactCompleteListener {
	
	final SyncCompanyItemClickListener itemListener;
	
	SyncCompleteListener(SyncCompanyItemClickListener itemListener){
		this.itemListener = itemListener;
	}

	@Override
	public void onComplete() {
		itemListener.activity.syncDialog.dismiss();		
	}
}
