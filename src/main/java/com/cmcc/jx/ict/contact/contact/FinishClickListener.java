/*
 * Click handler that closes the ContactCommonActivity it was built with by calling its finish
 * method.
 */
package com.cmcc.jx.ict.contact.contact;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    final ContactCommonActivity activity;

    FinishClickListener(ContactCommonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
