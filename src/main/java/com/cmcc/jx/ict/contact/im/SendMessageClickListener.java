package com.cmcc.jx.ict.contact.im;

import android.view.View;
import android.view.View.OnClickListener;

class SendMessageClickListener implements OnClickListener {
	final ChatMessageAdapter owner ;
    private int msgType ;
    private int msgFormat ;
    private String content ;
    private String extra ;
    
    public SendMessageClickListener(ChatMessageAdapter owner, int type, int format, String text, String extra) {
    	this.owner = owner ;
        this.msgType = type ;
        this.msgFormat = format ;
        this.content = text ;
        this.extra = extra ;
    }

    @Override
    public void onClick(View v) {
    	// Sends the type, format, text and extra captured at construction, with the last argument
    	// always true.
    	owner.activity.sendMessage(msgType, msgFormat, content, extra, true) ;
    }
}
