/*
 * Caches one grid cell's name view and remove button, so SelectedEmployeeAdapter skips
 * findViewById on recycled cells.
 */
package com.cmcc.jx.ict.contact.contact.sms;

import android.widget.ImageView;
import android.widget.TextView;

class SelectedViewHolder {
    TextView nameView;
    ImageView deleteButton;

    final SelectedEmployeeAdapter owner;

    SelectedViewHolder(SelectedEmployeeAdapter owner) {
        this.owner = owner;
    }
}
