/*
 * Routes a tap on the popup's close button to ContactDisplayService.dismissView, which removes the
 * caller window.
 */
package com.cmcc.jx.ict.contact.contact.display;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final ContactDisplayService service;

    CloseClickListener(ContactDisplayService service) {
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        service.dismissView();
    }

}
