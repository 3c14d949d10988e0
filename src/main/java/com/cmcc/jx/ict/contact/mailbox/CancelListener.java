/*
 * Negative-button handler for the folder dialog that does nothing itself, because AlertDialog
 * already dismisses the dialog when a button is tapped.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener
{
	final OpenFoldDialog dialog;
	CancelListener(OpenFoldDialog dialog)
	{
		this.dialog = dialog;
	}

	/**
	 * The body is empty on purpose: cancelling needs no callback and no change of state.
	 */
	public void onClick(DialogInterface dialog, int which) {
	}
}
