/*
 * Runnable for a worker thread. It makes the blocking request, dismisses the loading dialog when
 * one was shown, and posts the reply to the request's handler, which handles it on its own thread.
 */
package com.cmcc.jx.ict.contact.util;

import android.os.Bundle;
import android.os.Message;

import java.util.Map;

/**
 * POST of the params as JSON to .../ictCloud/mobile/&lt;payload&gt;; the reply ("" on failure) goes to the
 * handler as message 0.
 */
class OneRequestTask implements Runnable {
	final HttpThreadRequest request;

	OneRequestTask(HttpThreadRequest request) {
		this.request = request;
	}

	@Override
	public void run() {
		String json = new HttpCommunication().communication(request.payload, (Map) request.params);
		if (request.dialogShown) {
			request.loadingDialog.dismiss();
		}
		Message msg = request.handler.obtainMessage(0);
		Bundle data = new Bundle();
		// Always a string and never null, so the handler can read returnJson without a null check.
		data.putString("returnJson", json == null ? "" : json);
		msg.setData(data);
		msg.sendToTarget();
	}
}
