/*
 * Holds the contact listener registered through CMIMHelper.addListeners; only this package can set
 * it, and it is null until then.
 */
package com.selrilin.sdk.manager;

import com.selrilin.sdk.utils.CMContactListener;

/**
 * 联系人管理：保存应用注册的联系人监听。
 */
public class CMContactManager {

    private CMContactListener contactListener;

    CMContactManager() {
    }

    public CMContactListener getCMContactListener() {
        return contactListener;
    }

    void setCMContactListener(CMContactListener contactListener) {
        this.contactListener = contactListener;
    }
}
