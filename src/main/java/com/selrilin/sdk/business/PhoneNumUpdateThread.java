/*
 * Changes the account phone number on a worker thread, without a verification code and without
 * notifying contacts. On success it records the new number on accountUpdate before posting
 * REGISTER_SUCCESS; exceptions go to updateAccountException.
 */
package com.selrilin.sdk.business;

import com.selrilin.sdk.XMPPConnectionManager;

import org.jivesoftware.smack.AccountManager;

class PhoneNumUpdateThread extends Thread {

    final AccountUpdate accountUpdate;

    private final String phoneNumber;

    PhoneNumUpdateThread(AccountUpdate accountUpdate, String newphoneNumber) {
        this.accountUpdate = accountUpdate;
        phoneNumber = newphoneNumber;
    }

    @Override
    public void run() {
        accountUpdate.connection = XMPPConnectionManager.getInstance()
                .getConnection();
        AccountManager am = AccountManager.getInstance(accountUpdate.connection);
        try {
            am.changePhoneNum(phoneNumber);
            // The number is recorded only after the server accepted the change, so a failed
            // request leaves the earlier value in place.
            accountUpdate.mUpdateNewPhoneNumber = phoneNumber;
            accountUpdate.mHandler
                    .sendEmptyMessage(AccountUpdate.REGISTER_SUCCESS);
        } catch (Exception e) {
            accountUpdate.updateAccountException(e);
        }
    }
}
