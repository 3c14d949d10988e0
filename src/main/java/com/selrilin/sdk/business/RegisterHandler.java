/*
 * Turns registration result codes into listener callbacks on the looper it is built with. Plain
 * registration codes go to mRegisterListener, and verification-code codes go to mListener. A
 * failure uses msg.obj's text when that text is non-empty, and a fixed network error message
 * otherwise. A missing listener or an unknown code drops the message.
 */
package com.selrilin.sdk.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class RegisterHandler extends Handler {
	final Register register;
	RegisterHandler(Register register, Looper looper) {
    	super(looper);
		this.register = register;
		}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case Register.REGISTER_SUCCESS:
			if (register.mRegisterListener != null)
				register.mRegisterListener.onSuccess();
			break;
		case Register.REGISTER_FAILED:
			if (register.mRegisterListener != null)
				if ((msg.obj != null) && (msg.obj.toString().length() > 0))
					register.mRegisterListener.onFailed(msg.obj.toString());
				else
					register.mRegisterListener.onFailed("服务器连接失败，请检查网络环境配置！");
			break;
		case Register.REGISTER_CODE_FAILED:
			if (register.mListener != null)
				if ((msg.obj != null) && (msg.obj.toString().length() > 0))
					register.mListener.onFailed(msg.obj.toString());
				else
					register.mListener.onFailed("服务器连接失败，请检查网络环境配置！");
			break;
		case Register.REGISTER_CODE_SUCCESS:
			if (register.mListener != null)
				register.mListener.onSuccess();
			break;

		}
	}
}
