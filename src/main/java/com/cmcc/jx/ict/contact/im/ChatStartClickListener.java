/*
 * Click handler that opens IMChatActivity as a single chat, passing the address and name it was
 * built with as the "address" and "name" extras.
 */
package com.cmcc.jx.ict.contact.im;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.cmcc.jx.ict.contact.ContactContants;

class ChatStartClickListener implements OnClickListener {
	final ChatMessageAdapter owner ;
    private String address ;
    private String name ;
    
    public ChatStartClickListener(ChatMessageAdapter owner, String address, String name) {
    	this.owner = owner ;
        this.name = name ;
        this.address = address ;
    }

    @Override
    public void onClick(View v) {
    	// The chat is started from the adapter's activity, so it opens in that activity's task.
    	owner.activity.startActivity(new Intent(owner.activity, IMChatActivity.class).putExtra("address", address).putExtra("name", name).putExtra("type", ContactContants.CHAT_TYPE.SINGLE_CHAT)) ;
    }
}
