/*
 * Sends one text message to each employee in a list and reports through a handler. Before each
 * send it posts a ProgressNotifier with the recipient's name, and after the loop it posts a
 * CompletionNotifier. Listener callbacks therefore run on the handler's thread, while the sends
 * and the one-second pauses block whichever thread runs this.
 */
package com.cmcc.jx.ict.contact.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cmcc.jx.ict.contact.ContactConfig.SMS;
import com.cmcc.jx.ict.contact.ContactContants;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;

import java.util.List;

class SmsBatchSender implements Runnable {
    private final Context context;
    private final List<SimpleEmployee> employees;
    private final Handler handler;
    private final Util.Device.onSmsSendListener listener;
    private final String message;

    SmsBatchSender(List<SimpleEmployee> employees, Handler handler,
	    Context context, String message,
	    Util.Device.onSmsSendListener listener) {
	super();
	this.employees = employees;
	this.handler = handler;
	this.context = context;
	this.message = message;
	this.listener = listener;
    }

    @Override
    public void run() {
	String number;
	String name;
	for (SimpleEmployee employee : employees) {
	    // Under MOBILE_FIRST the mobile number is used. Otherwise the short number is used, unless
	    // it is empty or equals DEFAULT_SHORT, in which case the mobile number is used.
	    if (SMS.getPriority() == ContactContants.SMS_PRIORITY.MOBILE_FIRST) {
		number = employee.getMobile_no();
	    } else {
		if (employee.getShort_no().equals(ContactContants.DEFAULT_SHORT)
		    || employee.getShort_no().equals("")) {
		    number = employee.getMobile_no();
		} else {
		    number = employee.getShort_no();
		}
	    }
	    if (TextUtils.isEmpty(employee.getName())) {
		name = number;
	    } else {
		name = employee.getName();
	    }
	    // An employee without a number is skipped with no progress callback and no pause.
	    if (TextUtils.isEmpty(number)) {
		continue;
	    }
	    handler.post(new ProgressNotifier(this, listener, name));
	    Util.Device.sendTo(context, message, number);
	    // Pause one second between sends; an interrupt is only printed, and the loop carries on.
	    try {
		Thread.sleep(1000);
	    } catch (InterruptedException e) {
		e.printStackTrace();
	    }
	}
	handler.post(new CompletionNotifier(this, listener));
    }
}
