/*
 * Resumes login after a port lookup. Whatever port onResult receives, it goes straight to
 * login.doXMPPLogin with the caller's listener; the port value itself is not used here.
 */
package com.selrilin.sdk.business;

import com.selrilin.sdk.utils.CMChatListener;
import com.selrilin.sdk.utils.CMChatListener.OnCMListener;

class PortLoginCallback implements CMChatListener.OnPortListener {

    final Login login;

    private final OnCMListener listener;

    PortLoginCallback(Login login, OnCMListener listener) {
        this.login = login;
        this.listener = listener;
    }

    @Override
    public void onResult(int port) {
        login.doXMPPLogin(listener);
    }

}
