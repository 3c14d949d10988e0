/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no registry serves: only the members
 * more/ShareActivity uses, with the SDK's error codes. See WXAPIFactory.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}
