/*
 * Debounces content changes. Each change cancels the pending refresh and schedules a new one 1000
 * ms later, so a burst of changes yields one requery.
 */
package com.cmcc.jx.ict.contact.contact;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Cursor数据变化监听器，当Cursor数据发生变化时异步触发Adapter刷新
 */
class CursorChangeObserver extends ContentObserver {
    final ContactFragmentAdapter adapter;
    
	Handler handler;
	private Runnable refreshTask = new RefreshMessageRunnable(this);

	public CursorChangeObserver(ContactFragmentAdapter adapter, Handler handler) {
		super(handler);
		this.adapter = adapter;
		this.handler = handler;
	}

	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}

	@Override
	public void onChange(boolean selfChange) {
		// Changes that arrive after the adapter's cursor is null or closed schedule nothing.
		if (adapter.cursor!=null&&!adapter.cursor.isClosed()) {
		    handler.removeCallbacks(refreshTask);
		    handler.postDelayed(refreshTask, 1000);
		}
		super.onChange(selfChange);
	}
}
