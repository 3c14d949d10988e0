package com.cmcc.jx.ict.contact.contact;

/**
 * Receives the new list position each time it changes.
 */
interface PositionListener {
	public void onPositionChanged(int position);
}
