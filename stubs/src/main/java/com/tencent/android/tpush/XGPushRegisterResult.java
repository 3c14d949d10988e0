/*
 * Stand-in for the XG push SDK's XGPushRegisterResult: the device token of a "register" feedback
 * broadcast (see XGPushBaseReceiver).
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    private final String token;

    XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
