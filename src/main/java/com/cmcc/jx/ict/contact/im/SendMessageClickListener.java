package com.cmcc.jx.ict.contact.im;

import android.view.View;
import android.view.View.OnClickListener;

class SendMessageClickListener implements OnClickListener {
	final ChatMessageAdapter owner ;
    private int messageId ;
    private int contentType ;
    private String content ;
    private String filePath ;
    
    public SendMessageClickListener(ChatMessageAdapter owner, int messageId, int contentType, String text, String filePath) {
    	this.owner = owner ;
        this.messageId = messageId ;
        this.contentType = contentType ;
        this.content = text ;
        this.filePath = filePath ;
    }

    @Override
    public void onClick(View v) {
    	// Sends the message id, content type, text and file path captured at construction, with the
    	// last argument always true.
    	owner.activity.sendMessage(messageId, contentType, content, filePath, true) ;
    }
}
