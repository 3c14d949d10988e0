/*
 * Delivers account-update results to the caller's listener on the main thread. Worker threads post
 * REGISTER_SUCCESS or REGISTER_FAILED, and handleMessage turns each into onSuccess or onFailed on
 * the listener held by the AccountUpdate instance.
 */
package com.selrilin.sdk.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class AccountUpdateHandler extends Handler {

    final AccountUpdate accountUpdate;

    AccountUpdateHandler(AccountUpdate accountUpdate, Looper mainLooper) {
        super(mainLooper);
        this.accountUpdate = accountUpdate;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case AccountUpdate.REGISTER_FAILED:
                // The listener is read when the message is delivered, so if it is null the result
                // is dropped without any callback.
                if (accountUpdate.mUpdateAccountInfoListener != null) {
                    // Non-empty failure text from the worker is passed through; a null or empty
                    // obj falls back to the generic ERROR_UPDATE text.
                    if (msg.obj != null && msg.obj.toString().length() > 0) {
                        accountUpdate.mUpdateAccountInfoListener.onFailed(msg.obj
                                .toString());
                    } else {
                        accountUpdate.mUpdateAccountInfoListener
                                .onFailed(AccountUpdate.ERROR_UPDATE);
                    }
                }
                break;

            case AccountUpdate.REGISTER_SUCCESS:
                if (accountUpdate.mUpdateAccountInfoListener != null) {
                    accountUpdate.mUpdateAccountInfoListener.onSuccess();
                }
                break;
        }
    }
}
