/*
 * Requeries the adapter's cursor on the handler's thread, then sends what 1 so the list redraws
 * from the updated rows.
 */
package com.cmcc.jx.ict.contact.mailbox;

class RequeryTask implements Runnable {

	final AdapterHandler	adapterHandler ;
	
	RequeryTask( AdapterHandler adapterHandler ) {
		this.adapterHandler	= adapterHandler	;
	}
	
	@Override
	public void run() {
		this.adapterHandler.adapter.cursor.requery();
		this.adapterHandler.adapter.handler
		.sendEmptyMessage(1);
	}
	
}
