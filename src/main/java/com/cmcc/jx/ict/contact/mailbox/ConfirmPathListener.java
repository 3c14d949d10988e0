/*
 * Positive-button handler for the folder dialog that reports the folder shown at that moment
 * (OpenFoldDialog.currentPath) to the dialog's callback.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.content.DialogInterface;

class ConfirmPathListener implements DialogInterface.OnClickListener
{
	final OpenFoldDialog dialog;
	ConfirmPathListener(OpenFoldDialog dialog)
	{
		this.dialog = dialog;
	}

	public void onClick(DialogInterface dialog, int which) {
		// With no callback set, confirming only closes the dialog.
		if (this.dialog.callback != null)
		{
			this.dialog.callback.doPathDir(this.dialog.currentPath);
		}
	}
}
