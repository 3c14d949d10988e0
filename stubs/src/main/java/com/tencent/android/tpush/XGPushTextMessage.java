/*
 * Stand-in for the XG push SDK's XGPushTextMessage: a text message as XGPushBaseReceiver (the
 * stand-in) reads it from the broadcast.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {

    private final String content;

    XGPushTextMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
