/*
 * Bridges a preliminary step to the XMPP login. On success it continues with login.doXMPPLogin
 * using the caller's listener, and on failure it forwards the error text to that same listener
 * unchanged.
 */
package com.selrilin.sdk.business;

import com.selrilin.sdk.utils.CMChatListener;
import com.selrilin.sdk.utils.CMChatListener.OnCMListener;

class LoginCallback implements CMChatListener.OnCMListener {

    final Login login;

    private final OnCMListener listener;

    LoginCallback(Login login, OnCMListener listener) {
        this.login = login;
        this.listener = listener;
    }

    @Override
    public void onFailed(String error) {
        listener.onFailed(error);
    }

    @Override
    public void onSuccess() {
        login.doXMPPLogin(listener);

    }
}
