/*
 * Turns each phone broadcast into a ContactPhoneState and hands it to ContactDisplayService, doing
 * nothing while caller display is switched off in ContactConfig. Outgoing calls are tagged with
 * state -1; other broadcasts carry the incoming number and the current call state read from
 * TelephonyManager.
 */
package com.cmcc.jx.ict.contact.contact.display;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.cmcc.jx.ict.contact.ContactConfig;

/**
 * 通讯录来电显示时，打开来电显示服务
 * 
 */

public class ContactDisplayReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ContactConfig.CallerDisplay.isEnable()) {
            return;
        }
        String action = intent.getAction();
        ContactPhoneState state = null;
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            state = new ContactPhoneState();
            state.setPhonenum(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
            // -1 is not a TelephonyManager state; the service reads it as an outgoing call, waits,
            // then runs the same lookup as for ringing.
            state.setState(-1);

        } else {
            TelephonyManager telphonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            state = new ContactPhoneState();
            state.setPhonenum(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
            // The state comes from the system rather than the intent, so a ringing, answered or
            // ended call each maps to its own constant.
            int callstate = telphonyManager.getCallState();
            switch (callstate) {
                case TelephonyManager.CALL_STATE_RINGING:
                    state.setState(TelephonyManager.CALL_STATE_RINGING);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    state.setState(TelephonyManager.CALL_STATE_OFFHOOK);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    state.setState(TelephonyManager.CALL_STATE_IDLE);
                    break;
            }
        }
        Intent serviceIntent = new Intent(context, ContactDisplayService.class);
        serviceIntent.putExtra("phonestate", state);
        context.startService(serviceIntent);
    }
}
