/*
 * Caches one emoji row's icon and label views so that recycled rows skip findViewById.
 */
package com.cmcc.jx.ict.contact.im;

import android.widget.ImageView;
import android.widget.TextView;

class EmojiViewHolder {
	final EmojiAdapter owner ;
    ImageView icon;
    TextView label;
    
    EmojiViewHolder(EmojiAdapter owner) {
    	this.owner = owner ;
    }
}
