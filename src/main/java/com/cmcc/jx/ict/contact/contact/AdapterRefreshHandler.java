/*
 * Runs a two-step adapter refresh. Message 0 requeries the cursor on a new thread through
 * RequeryRunnable. Message 1, sent back when that finishes, redraws the list.
 */
package com.cmcc.jx.ict.contact.contact;

import android.os.Handler;
import android.os.Message;

class AdapterRefreshHandler extends Handler {
    final ContactFragmentAdapter adapter;
    
    AdapterRefreshHandler(ContactFragmentAdapter adapter) {
    	this.adapter = adapter;
	}

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // The requery runs off this thread, and RequeryRunnable posts message 1 back here
                // so notifyDataSetChanged runs on the handler's own looper.
                new Thread(new RequeryRunnable(this)).start();
                break;
            case 1:
                adapter.notifyDataSetChanged();
                break;
        }
    }

}
