/*
 * Wraps one message and its callback into a Runnable. Running it calls
 * CMMessageManager.sendGroupChatMessageInBackGround on the executing thread, keeping the group
 * send off the caller's thread.
 */
package com.selrilin.sdk.manager;

import com.selrilin.sdk.entity.CMMessage;
import com.selrilin.sdk.utils.CMChatListener;

class GroupChatSendTask implements Runnable {
    final CMMessageManager messageManager;
    private final CMChatListener.CallBack callback;
    private final CMMessage message;
    
    GroupChatSendTask(final CMMessageManager messageManager, final CMMessage message, final CMChatListener.CallBack callback) {
        super();
        this.messageManager = messageManager;
        this.message = message;
        this.callback = callback;
    }
    
    @Override
    public void run() {
        // The message manager does all the reporting through the callback; this task adds no
        // handling of its own.
        messageManager.sendGroupChatMessageInBackGround(message, callback);
    }
}
