/*
 * Background-thread step that requeries the adapter's cursor, then sends message 1 so the list
 * redraws on the handler's thread.
 */
package com.cmcc.jx.ict.contact.contact;

class RequeryRunnable implements Runnable {
    final AdapterRefreshHandler handler;
    
    RequeryRunnable(AdapterRefreshHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.adapter.cursor.requery();
        handler.adapter.handler.sendEmptyMessage(1);
    }
}
