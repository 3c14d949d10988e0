/*
 * Keeps a single selection among item views on MailSendActivity. It shows the check mark on the
 * tapped view, hides it on the one selected before, and records the tapped view in
 * activity.selectedView.
 */
package com.cmcc.jx.ict.contact.mailbox;

import android.view.View;

import com.cmcc.jx.ict.contact.R;

class SelectItemListener implements View.OnClickListener {
	final MailSendActivity activity;

	SelectItemListener(MailSendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The first tap only marks and records the view, because there is nothing to clear yet.
		if (activity.selectedView == null) {
			v.findViewById(R.id.check).setVisibility(View.VISIBLE);

			activity.selectedView = v;
		} else {
			// Views are compared by tag, so both tags must be set and not null. Tapping the view
			// that is already selected changes nothing, so a selection cannot be turned off here.
			if (!v.getTag().equals(activity.selectedView.getTag())) {
				v.findViewById(R.id.check).setVisibility(View.VISIBLE);
				activity.selectedView.findViewById(R.id.check).setVisibility(
						View.GONE);
				activity.selectedView = v;
			}
		}
	}
}
