/*
 * Changes the account phone number with a verification code on a worker thread, then tells each
 * contact the new number and reports through the AccountUpdate handler. Unlike
 * PhoneNumUpdateThread, it does not store the number in mUpdateNewPhoneNumber.
 */
package com.selrilin.sdk.business;

import com.selrilin.sdk.XMPPConnectionManager;
import com.selrilin.sdk.extentions.InstructionMessage.Type;

import java.util.List;

import org.jivesoftware.smack.AccountManager;

class PhoneNumVerifyUpdateThread extends Thread {

    final AccountUpdate accountUpdate;

    private final List contacts;

    private final String phoneNumber;

    private final String verificationCode;

    PhoneNumVerifyUpdateThread(AccountUpdate accountUpdate, String newPhoneNumber,
                               String verificationCode, List contacts) {
        this.accountUpdate = accountUpdate;
        phoneNumber = newPhoneNumber;
        this.verificationCode = verificationCode;
        this.contacts = contacts;
    }

    @Override
    public void run() {
        // The connection is fetched fresh and written to the shared accountUpdate field, which
        // every update thread overwrites.
        accountUpdate.connection = XMPPConnectionManager.getInstance()
                .getConnection();
        AccountManager am = AccountManager.getInstance(accountUpdate.connection);
        try {
            // If the server rejects the code, the exception skips both the contact messages and
            // the success post, and updateAccountException does the reporting.
            am.changePhoneNumWithVerificationCode(phoneNumber, verificationCode);
            // 向每个好友发送修改手机号的消息
            accountUpdate.sendMessageToContact(Type.ContactnewPhone,
                    phoneNumber, contacts);
            accountUpdate.mHandler
                    .sendEmptyMessage(AccountUpdate.REGISTER_SUCCESS);
        } catch (Exception e) {
            accountUpdate.updateAccountException(e);
        }
    }
}
