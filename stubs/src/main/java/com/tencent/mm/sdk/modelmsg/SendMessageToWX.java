/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves: only the members
 * more/ShareActivity uses. See WXAPIFactory.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;

        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;

        public int scene;

        /** The SDK's command type for "send message to WeChat". */
        @Override
        public int getType() {
            return 2;
        }
    }
}
