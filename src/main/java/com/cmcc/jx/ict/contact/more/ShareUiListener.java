/*
 * Turns QQ share results into toasts on the application context. Completion shows a fixed success
 * message, an error shows the SDK's errorMessage, and cancelling shows nothing.
 */
package com.cmcc.jx.ict.contact.more;

import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class ShareUiListener implements IUiListener{
	
	final ShareActivity activity;
	
	ShareUiListener(ShareActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onCancel()
	{
	}

	@Override
	public void onComplete(Object response)
	{
		Toast.makeText(this.activity.getApplicationContext(), "分享成功!", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onError(UiError error)
	{
		Toast.makeText(this.activity.getApplicationContext(), error.errorMessage, Toast.LENGTH_LONG).show();
	}
	
}
