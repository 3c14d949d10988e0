/*
 * Same flow as the one-shot task, but through reDoCommunication with a limit of 20000 ms. The
 * reply is posted as what 2, which lets a shared handler tell it apart from replies posted as 0
 * and 1.
 */
package com.cmcc.jx.ict.contact.util;

import android.os.Bundle;
import android.os.Message;

/**
 * POST of the params as JSON to .../ictCloud/mobile/&lt;payload&gt;, retried for up to 20 s; the reply
 * ("" on failure) goes to the handler as message 2.
 */
class RedoRequestTask implements Runnable {
	final HttpThreadRequest request;

	RedoRequestTask(HttpThreadRequest request) {
		this.request = request;
	}

	@Override
	public void run() {
		String json = new HttpCommunication().reDoCommunication(request.payload, request.params, 20000);
		if (request.dialogShown) {
			request.loadingDialog.dismiss();
		}
		// The Bundle key is returnJson, the same as in the other two tasks.
		Message msg = request.handler.obtainMessage(2);
		Bundle data = new Bundle();
		data.putString("returnJson", json == null ? "" : json);
		msg.setData(data);
		msg.sendToTarget();
	}
}
