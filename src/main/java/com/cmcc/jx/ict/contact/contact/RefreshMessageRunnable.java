/*
 * Delayed task posted by CursorChangeObserver; it sends message 0 so AdapterRefreshHandler starts
 * a background requery.
 */
package com.cmcc.jx.ict.contact.contact;

class RefreshMessageRunnable implements Runnable {
    final CursorChangeObserver observer;
    
    RefreshMessageRunnable(CursorChangeObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        observer.handler.sendEmptyMessage(0);
    }
}
