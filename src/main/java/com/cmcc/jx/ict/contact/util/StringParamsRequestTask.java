/*
 * Worker-thread runnable for the GET form. It calls communication with request.url and the mode
 * argument 1, dismisses the loading dialog when one is shown, and posts the reply as what 1.
 */
package com.cmcc.jx.ict.contact.util;

import android.os.Bundle;
import android.os.Message;

/**
 * GET .../ictCloud/mobile/&lt;payload&gt;?&lt;url&gt;; the reply ("" on failure) goes to the handler as
 * message 1.
 */
class StringParamsRequestTask implements Runnable {
	final HttpThreadRequest request;

	StringParamsRequestTask(HttpThreadRequest request) {
		this.request = request;
	}

	@Override
	public void run() {
		String json = new HttpCommunication().communication(request.payload, request.url, 1);
		if (request.dialogShown) {
			request.loadingDialog.dismiss();
		}
		Message msg = request.handler.obtainMessage(1);
		Bundle data = new Bundle();
		// The same returnJson key as the other tasks, and empty rather than null on failure.
		data.putString("returnJson", json == null ? "" : json);
		msg.setData(data);
		msg.sendToTarget();
	}
}
