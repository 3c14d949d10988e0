/*
 * Singleton that changes an account's nickname or phone number and tells listed contacts about it.
 * Each public method checks its input on the caller's thread, reports rejected input straight to
 * the given OnCMListener, stores that listener in mUpdateAccountInfoListener, and hands valid
 * requests to a worker thread. A phone change needs two calls in order:
 * getUpdatePhoneNumberVerificationCode first, then updatePhoneNumWithVerificationCode, which reads
 * the number held in mUpdateNewPhoneNumber. The package-level sendMessageToContact sends an
 * instruction to contacts, and updateAccountException turns an exception into a REGISTER_FAILED
 * message for mHandler on the main looper.
 */
package com.selrilin.sdk.business;

import android.os.Handler;
import android.text.TextUtils;

import com.selrilin.sdk.XMPPConnectionManager;
import com.selrilin.sdk.extentions.InstructionMessage;
import com.selrilin.sdk.manager.CMIMHelper;
import com.selrilin.sdk.utils.CMChatListener.OnCMListener;
import com.selrilin.sdk.utils.MyLogger;
import com.selrilin.sdk.utils.SdkUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.address.packet.MultipleAddresses;

public class AccountUpdate {
    public static final MyLogger sLogger = MyLogger.getLogger("update");

    private static AccountUpdate mAccountUpdate = null;

    /**
     * Message what codes for mHandler; updateAccountException posts REGISTER_FAILED.
     */
    public static final int REGISTER_FAILED = 1;
    public static final int REGISTER_SUCCESS = 2;
    /**
     * Not final, so it can be reassigned; used as msg.obj when the exception carries no message
     * text.
     */
    public static String ERROR_UPDATE = "修改失败";
    XMPPConnection connection = null;
    /**
     * Each public entry point stores its listener here, so the most recent call's listener
     * replaces any earlier one.
     */
    OnCMListener mUpdateAccountInfoListener = null;
    // 新手机号码
    String mUpdateNewPhoneNumber = null;
    /**
     * Built when the singleton is created, on the main looper of the application context from
     * CMIMHelper, so messages sent here are handled on the main thread. CMIMHelper's account
     * manager must be ready before getInstance is first called.
     */
    Handler mHandler = new AccountUpdateHandler(this,
            CMIMHelper.getCmAccountManager().getApplicationContext()
                    .getMainLooper());

    private AccountUpdate() {
    }

    private void doUpdateNickName(String nickName, List<String> userNameList) {
        new NickNameUpdateThread(this, nickName, userNameList).start();
    }

    private void doUpdatePhoneNumWithVerificationCode(String phoneNumber,
                                                      List<String> userNameList, String code) {
        new PhoneNumVerifyUpdateThread(this, phoneNumber, code, userNameList)
                .start();
    }

    /**
     * Lazy singleton; the lock covers both the null check and the creation, so concurrent first
     * calls share one instance.
     */
    public static AccountUpdate getInstance() {
        synchronized (AccountUpdate.class) {
            if (mAccountUpdate == null) {
                mAccountUpdate = new AccountUpdate();
            }
        }
        return mAccountUpdate;
    }

    private void getUpdatePhoneNumCode(String phoneNumber) {
        new PhoneNumUpdateThread(this, phoneNumber).start();
    }

    /**
     * Sends a single message addressed to the service domain and lists every user as a bcc address
     * in a Multiple Addresses extension, so the server can deliver one copy per user without
     * recipients seeing each other. The instruction payload is a second extension. A null or empty
     * list sends nothing.
     */
    final void sendMessageToContact(InstructionMessage.Type type,
                                    String msgBody, List<String> userNameList) {
        if (userNameList != null && !userNameList.isEmpty()) {
            Message message;
            try {
                XMPPConnection connection = XMPPConnectionManager.getInstance()
                        .getConnection();
                message = new Message(connection.getServiceName());
                MultipleAddresses mas = new MultipleAddresses();
                // 将用户名以bcc地址添加到消息中
                for (String userName : userNameList) {
                    // getJidFromUserName turns each user name into a JID; the nulls and false
                    // leave node, description, delivered and uri unset.
                    mas.addAddress("bcc",
                            SdkUtils.getJidFromUserName(userName), null, null,
                            false, null);
                }
                message.addExtension(mas);
                InstructionMessage im = new InstructionMessage(
                        msgBody);
                // type is a static field of InstructionMessage, so it is assigned on the class,
                // not on im.
                InstructionMessage.type = type;
                message.addExtension(im);
                // A NotConnectedException is printed and not passed on, so the caller gets no sign
                // that the send failed.
                connection.sendPacket(message);
            } catch (NotConnectedException e) {
                // such as client disconnected from the tcp connection.
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns an exception into a REGISTER_FAILED message for mHandler; a null exception posts
     * nothing. The text is chosen by substring: a message containing 1004 gets the
     * already-registered text, one containing 1002 gets the wrong-code text, and a null or empty
     * message gets ERROR_UPDATE.
     */
    final void updateAccountException(Exception e) {
        if (e != null) {
            e.printStackTrace();
            String exception = e.getMessage();
            // obtain takes a Message from the shared pool instead of allocating a new one.
            android.os.Message msg = android.os.Message.obtain();
            msg.what = REGISTER_FAILED;
            if (!TextUtils.isEmpty(exception)) {
                // 该手机号已被注册
                if (exception.indexOf("1004") != -1) {
                    msg.obj = "该手机号已被注册！";
                } else if (exception.indexOf("1002") != -1) {
                    msg.obj = "验证码不正确，请重新输入！";
                }
            }

            else {
                msg.obj = ERROR_UPDATE;
            }
            mHandler.sendMessage(msg);
        }
    }

    /**
     * First step of a phone change. A null listener throws NullPointerException, a number rejected
     * by isMobileNO is reported through onFailed on the caller's thread, and a valid number starts
     * PhoneNumUpdateThread.
     */
    public void getUpdatePhoneNumberVerificationCode(String phoneNumber,
                                                     OnCMListener listener) {
        if (listener == null) {
            throw new NullPointerException("回调接口不能为null");
        }
        mUpdateAccountInfoListener = listener;
        if (SdkUtils.isMobileNO(phoneNumber)) {
            getUpdatePhoneNumCode(phoneNumber);
        } else {
            if (mUpdateAccountInfoListener != null) {
                mUpdateAccountInfoListener.onFailed("手机号输入不合法, 请重新输入");
            }
        }
    }

    /**
     * @param userNameList   本人账号或对方账号
     */
    public void updateNickName(String nickName, List<String> userNameList,
                               OnCMListener operateListner) {
        // A null listener throws before anything is stored. The nickname is checked untrimmed but
        // sent trimmed, so " ab " goes out as "ab" if checkNickName accepts it.
        if (operateListner == null) {
            throw new NullPointerException("回调接口不能为null");
        }
        mUpdateAccountInfoListener = operateListner;
        if (SdkUtils.checkNickName(nickName)) {
            // A null list becomes an empty one, so checkUserNameList and the thread never receive
            // null.
            if (userNameList == null) {
                userNameList = new ArrayList<String>();
            }
            if (SdkUtils.checkUserNameList(userNameList)) {
                doUpdateNickName(nickName.trim(), userNameList);
            } else {
                if (mUpdateAccountInfoListener != null) {
                    mUpdateAccountInfoListener.onFailed("含有不合法的用户名");
                }
            }
        } else {
            if (mUpdateAccountInfoListener != null) {
                mUpdateAccountInfoListener.onFailed("昵称不合法，请重新输入");
            }
        }
    }

    /**
     * @param userNameList userNameList 本人账号或对方账号
     * @param code         验证码
     */
    public void updatePhoneNumWithVerificationCode(List<String> userNameList,
                                                   String code, OnCMListener listener) {
        // Second step of a phone change. The checks run in this order, and each failure ends the
        // call with onFailed: no stored number, stored number not a mobile number, empty code,
        // code failing checkVerificationCode, then bad user names. The no-number failure uses the
        // passed listener without storing it.
        if (listener == null) {
            throw new NullPointerException("回调接口不能为null");
        } else {
            if (mUpdateNewPhoneNumber == null) {
                listener.onFailed("请先获取验证码");
                return;
            }
        }
        mUpdateAccountInfoListener = listener;
        if (SdkUtils.isMobileNO(mUpdateNewPhoneNumber)) {
            if (TextUtils.isEmpty(code)) {
                if (mUpdateAccountInfoListener != null) {
                    mUpdateAccountInfoListener.onFailed("请输入验证码");
                }
                return;
            }
            // 校验验证码是否为数字
            if (!SdkUtils.checkVerificationCode(code)) {
                if (mUpdateAccountInfoListener != null) {
                    mUpdateAccountInfoListener.onFailed("验证码为4位的数字，请重新输入");
                }
                return;
            }

            if (userNameList == null) {
                userNameList = new ArrayList<String>();
            }
            if (SdkUtils.checkUserNameList(userNameList)) {
                doUpdatePhoneNumWithVerificationCode(mUpdateNewPhoneNumber,
                        userNameList, code);
            } else {
                if (mUpdateAccountInfoListener != null) {
                    mUpdateAccountInfoListener.onFailed("含有不合法的用户名");
                }
            }
        } else {
            if (mUpdateAccountInfoListener != null) {
                mUpdateAccountInfoListener.onFailed("手机号输入不合法, 请重新输入");
            }
        }
    }
}
