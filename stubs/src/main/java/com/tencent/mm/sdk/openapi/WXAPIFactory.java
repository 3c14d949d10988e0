/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves: only the members
 * more/ShareActivity uses. Its API answers as the SDK does on a device without WeChat: registering
 * and sending fail (false, with a log line), and no intent carries a WeChat response, so
 * IWXAPIEventHandler is never called.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NoWeChat();
    }

    private static final class NoWeChat implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            Log.w("MicroMsg.SDK", "register app failed: WeChat is not installed");
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.w("MicroMsg.SDK", "sendReq failed: WeChat is not installed");
            return false;
        }
    }
}
