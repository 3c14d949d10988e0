/*
 * Holds one suggestion row's views, so ContactSuggestAdapter.bindView finds them once and reuses
 * them from the row's tag.
 */
package com.cmcc.jx.ict.contact.contact.sms;

import android.widget.LinearLayout;
import android.widget.TextView;

class SuggestViewHolder {
    TextView nameView;
    TextView surnameView;
    TextView postView;
    LinearLayout layout;

    final ContactSuggestAdapter owner;

    SuggestViewHolder(ContactSuggestAdapter owner) {
        this.owner = owner;
    }
}
