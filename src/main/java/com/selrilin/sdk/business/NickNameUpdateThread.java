/*
 * Changes the account nickname on a worker thread, then notifies contacts and reports the outcome
 * through the AccountUpdate handler. run stores the shared connection on accountUpdate and asks
 * the server for the change. It then sends the new name to each contact and posts
 * REGISTER_SUCCESS. Any exception goes to updateAccountException instead.
 */
package com.selrilin.sdk.business;

import com.selrilin.sdk.XMPPConnectionManager;
import com.selrilin.sdk.extentions.InstructionMessage.Type;

import java.util.List;

import org.jivesoftware.smack.AccountManager;

class NickNameUpdateThread extends Thread {

    final AccountUpdate accountUpdate;

    private final String nickName;

    private final List contacts;

    NickNameUpdateThread(AccountUpdate accountUpdate, String nickname,
                         List contacts) {
        this.accountUpdate = accountUpdate;
        nickName = nickname;
        this.contacts = contacts;
    }

    @Override
    public void run() {
        accountUpdate.connection = XMPPConnectionManager.getInstance()
                .getConnection();
        AccountManager am = AccountManager.getInstance(accountUpdate.connection);
        try {
            am.changeNickName(nickName);
            // 向每个好友发送修改昵称的消息
            accountUpdate.sendMessageToContact(Type.contactNewNickName, nickName,
                    contacts);
            // Success is posted only after both the server change and the contact messages finish
            // without throwing.
            accountUpdate.mHandler
                    .sendEmptyMessage(AccountUpdate.REGISTER_SUCCESS);
        } catch (Exception e) {
            accountUpdate.updateAccountException(e);
        }
    }
}
