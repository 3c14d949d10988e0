/*
 * When a contact download fails, closes the sync progress dialog and shows the error's message as
 * a long toast on the application context.
 */
package com.cmcc.jx.ict.contact.more;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SyncErrorListener implements Response.ErrorListener {
	
	final SyncCompanyItemClickListener itemListener;
	
	SyncErrorListener(SyncCompanyItemClickListener itemListener){
		this.itemListener = itemListener;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		itemListener.activity.syncDialog.dismiss();
		Toast.makeText(itemListener.activity.getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();		
	}	
}
