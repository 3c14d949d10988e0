/*
 * Reports Device.sendTo's progress to the SMS screen. Each number updates the dialog text,
 * completion clears the body and shows a toast, and no signal only closes the dialog, keeping the
 * body.
 */
package com.cmcc.jx.ict.contact.contact.sms;

import android.widget.EditText;
import android.widget.Toast;

import com.cmcc.jx.ict.contact.R;
import com.cmcc.jx.ict.contact.util.Util.Device.onSmsSendListener;

class SmsSendCallback implements onSmsSendListener {
    final SMSActivity activity;
    
    SmsSendCallback (SMSActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onComplete() {
        // The dialog exists here because sendMessage creates it before calling sendTo.
        activity.mProgressDialog.dismiss();
        ((EditText)activity.findViewById(R.id.editTextSMSBody)).setText("");
        Toast.makeText(activity.getApplicationContext(),
                "发送完毕！", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNoSignal() {
        activity.mProgressDialog.dismiss();
    }

    @Override
    public void onProgress(String number) {
        activity.mProgressDialog.setMessageBody("正在向" + number + "发送");
    }
}
