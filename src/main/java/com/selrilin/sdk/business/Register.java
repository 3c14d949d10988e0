/*
 * Registers new accounts on the XMPP server, either with a user name and password alone or with a
 * phone number and a verification code. Public entry points check the input and the network and
 * store the listener. setServerConfig then fetches a server config or a port when needed and
 * starts a worker thread that creates the account. Failures come back through registerException as
 * messages for mHandler on the main looper. One shared instance keeps the form, connection and
 * listeners between calls.
 */
package com.selrilin.sdk.business;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selrilin.sdk.CMChatConfig.ServerConfig;
import com.selrilin.sdk.XMPPConnectionManager;
import com.selrilin.sdk.constants.SDKSharedPreferences;
import com.selrilin.sdk.manager.CMIMHelper;
import com.selrilin.sdk.utils.CMChatListener;
import com.selrilin.sdk.utils.GetPortTask;
import com.selrilin.sdk.utils.GetServerConfigTask;
import com.selrilin.sdk.utils.MyLogger;
import com.selrilin.sdk.utils.NetworkUtil;
import com.selrilin.sdk.utils.SdkUtils;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackException.ConnectionException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * 注册
 */
public class Register {

    public static final MyLogger sLogger = MyLogger.getLogger("Register");

    /**
     * Codes for mHandler messages; registerException copies whichever one its caller passes into
     * Message.what.
     */
    public static final int REGISTER_FAILED = 33;

    public static final int REGISTER_SUCCESS = 34;

    public static final int REGISTER_CODE_SUCCESS = 35;

    public static final int REGISTER_CODE_FAILED = 36;

    /**
     * Created lazily; destory clears it, so the next getInstance builds a fresh instance with
     * empty state.
     */
    private static Register mRegister = null;

    /**
     * Pending phone registration; createAccountWithCode takes user name, nickname, phone number
     * and password from it and refuses to run while it is null.
     */
    RegisterForm form;

    XMPPConnection connection = null;

    /**
     * Set by createAccount and getConfigurationForm once validation passes.
     */
    CMChatListener.OnCMListener mRegisterListener = null;

    /**
     * Set by createAccountWithCode.
     */
    CMChatListener.OnCMListener mListener = null;

    /**
     * Built when the instance is created, so CMIMHelper's account manager must already supply an
     * application context at the first getInstance call.
     */
    Handler mHandler = new RegisterHandler(this,
            CMIMHelper.getCmAccountManager().getApplicationContext()
                    .getMainLooper());

    private Register() {

    }

    /**
     * Returns false with no callback when listener is null. Otherwise it stops at the first failed
     * check, reports its text through onFailed, and runs the checks in this order: user name and
     * password rules, nickname, password match. For example, an empty user name sends only the
     * empty-user-name text, even if the two passwords also differ.
     */
    private boolean checkRegisterData(String userName, String nickName,
                                      String password, String retypePassword,
                                      CMChatListener.OnCMListener listener) {
        boolean bRet = true;
        if (listener != null) {
            StringBuffer errMsg = new StringBuffer("");
            bRet = verifyRegisterData(userName, password, errMsg);
            if (!bRet) {
                listener.onFailed(errMsg.toString());
            } else if (!SdkUtils.checkNickName(nickName)) {
                bRet = false;
                listener.onFailed("昵称不合法，请重新输入");
            } else if (!password.equals(retypePassword)) {
                bRet = false;
                listener.onFailed("两次输入的密码不一致，请重新输入");
            }
        } else {
            bRet = false;
        }
        return bRet;
    }

    /**
     * Runs the same checks as the password-only overload, with a mobile-number check added just
     * before the password match.
     */
    private boolean checkRegisterData(String userName, String nickName,
                                      String PhoneNumber, String password, String retypePassword,
                                      CMChatListener.OnCMListener listener) {
        boolean bRet = true;
        if (listener != null) {
            StringBuffer errMsg = new StringBuffer("");
            bRet = verifyRegisterData(userName, password, errMsg);
            if (!bRet) {
                listener.onFailed(errMsg.toString());
            } else if (!SdkUtils.checkNickName(nickName)) {
                bRet = false;
                listener.onFailed("昵称不合法，请重新输入");
            } else if (!SdkUtils.isMobileNO(PhoneNumber)) {
                bRet = false;
                listener.onFailed("手机号输入不合法, 请重新输入");
            } else if (!password.equals(retypePassword)) {
                bRet = false;
                listener.onFailed("两次输入的密码不一致，请重新输入");
            }
        } else {
            bRet = false;
        }
        return bRet;
    }

    private void dealException(Exception e) {
        if (e != null) {
            e.printStackTrace();
            sLogger.d("Before  Register,ConnectionServer Error  Exception  Message:" + e.getMessage());
        }
    }

    /**
     * Returns at once; CreateAccountThread does the network work on its own thread.
     */
    final void doCreateAccount(String nickName, String username,
                               String password, CMChatListener.OnCMListener listener) {
        new CreateAccountThread(this, nickName, username, password).start();
    }

    private void doXMPPRegisterWithVerificationCode(String username,
                                                    String nickname, String PhoneNumber, String password, String code) {
        new VerificationCodeRegisterThread(this, nickname, PhoneNumber,
                username, password, code).start();
    }

    /**
     * Creation is synchronized on the class, so concurrent first calls share one instance.
     */
    public static Register getInstance() {
        synchronized (Register.class) {
            if (mRegister == null) {
                mRegister = new Register();
            }
        }
        return mRegister;
    }

    /**
     * Looks up the port asynchronously; PortResultListener receives every registration value so
     * the chain can continue after the result arrives.
     */
    private void getPort(String nickName, String username, String phoneNumber,
                         String password, CMChatListener.OnCMListener listener) {

        new GetPortTask(new PortResultListener(this, phoneNumber, nickName,
                username, password, listener)).execute(ServerConfig
                .getPortAdapterAddress());
    }

    /**
     * 错误信息处理函数
     *
     * @param e :xmpp请求失败的返回值
     */
    final void registerException(Exception e, int type) {
        // Turns a failure into a handler message with what set to type and obj set to user-facing
        // text. The error text is searched for 1002, 1003, 1004 and 1005 in that order, and the
        // first match wins. For example, a message containing 1004 gives the
        // phone-already-registered text, and any other non-null message gives the generic failure
        // text. A null message leaves obj empty, and a null exception sends nothing.
        String errMag = null;
        if (e != null) {
            e.printStackTrace();
            errMag = e.getMessage();
            Message message = new Message();
            message.what = type;
            message.obj = "";
            if (null != errMag) {
                if (errMag.indexOf("1002") != -1) {
                    message.obj = "验证码不正确，请重新输入！";
                } else if (errMag.indexOf("1003") != -1) {
                    message.obj = "该用户名无效！";
                } else if (errMag.indexOf("1004") != -1) {
                    message.obj = "该手机号已被注册！";
                } else if (errMag.indexOf("1005") != -1) {
                    message.obj = "该用户已存在！";
                } else {
                    message.obj = "用户注册失败！";
                }
            }
            mHandler.sendMessage(message);
            e.printStackTrace();
        }
        sLogger.d("createAccount()方法失败 ");
    }

    private void setServerConfig(String nickName, String username, String phoneNumber,
                                 String password, CMChatListener.OnCMListener listener) {
        // Refreshes the server config if the app-key environment changed. Otherwise it fetches a
        // port when none is stored (-1 means absent), or else creates the account at once. A
        // non-null phoneNumber selects the phone path, and createAccount passes null for the
        // direct path.
        if (SdkUtils.isAppkeyEnvironmentNeedChange()) {
            new GetServerConfigTask(new RegisterChainListener(this, phoneNumber, nickName,
                    username, password, listener))
                    .execute(ServerConfig.getServerConfigAddress());
        } else {
            if (SDKSharedPreferences.getPort(-1) == -1) {
                getPort(nickName, username, phoneNumber, password, listener);
            } else {
                if (phoneNumber != null) {
                    doGetConfigurationForm(nickName, username, phoneNumber, password, listener);
                } else {
                    doCreateAccount(nickName, username, password, listener);
                }
            }
        }

    }

    /**
     * 判断注册相关数据是否合法
     */
    private boolean verifyRegisterData(String username, String password, StringBuffer errMsg) {
        // Appends one message for the first broken rule. A whitespace-only user name counts as
        // empty, but the password is tested for emptiness without trimming.
        boolean bRet = true;
        if (username == null || username.trim().length() == 0) {
            bRet = false;
            errMsg.append("用户名不能为空！");
        } else if (!SdkUtils.checkUserName(username)) {
            bRet = false;
            errMsg.append("用户名不合法");
        } else if (TextUtils.isEmpty(password)) { // 判断密码是否为空
            bRet = false;
            errMsg.append("密码不能为空！");
        } else if (!SdkUtils.checkPassWord(password)) {
            bRet = false;
            errMsg.append("密码不合法");
        }
        return bRet;
    }


    /**
     * 连接XMPP服务器
     */
    public synchronized boolean connectXMPPServer() {

        // Returns true at once if the shared connection is already connected. Otherwise it
        // connects, first creating the connection from the ServerConfig host and port if none
        // exists. It then records the service name S and the conference name "conference.S" in
        // ServerConfig.
        try {
            connection = XMPPConnectionManager.getInstance().getConnection();
            if (connection != null) {
                if (!connection.isConnected()) {
                    sLogger.d("start  connect XMPPServer");
                    connection.connect();
                    sLogger.d("connect success ");
                    sLogger.d(" serviceName: " + connection.getServiceName());
                    // Other code reads these static fields; for example, responseDeliverReceipt
                    // addresses receipts to xmppServiceName.
                    ServerConfig.xmppServiceName = connection.getServiceName();
                    ServerConfig.xmppConferenceServiceName = "conference."
                            + ServerConfig.xmppServiceName;
                } else {
                    return true;
                }
            } else {
                XMPPConnectionManager.getInstance().init(ServerConfig.getIM_HOST(),
                        ServerConfig.getImPort());
                connection = XMPPConnectionManager.getInstance().getConnection();
                sLogger.d("start  connect XMPPServer");
                connection.connect();
                sLogger.d("connect success ");
                sLogger.d(" serviceName: " + connection.getServiceName());
                ServerConfig.xmppServiceName = connection.getServiceName();
                ServerConfig.xmppConferenceServiceName = "conference."
                        + ServerConfig.xmppServiceName;
            }
            return true;
        } catch (IOException e) {
            sLogger.d("xmpp connect failue ，IOException");
            dealException(e);
        } catch (XMPPException e) {
            sLogger.d("xmpp connect failue ，XMPPException");
            dealException(e);
        } catch (ConnectionException e) {
            sLogger.e("xmpp connect failue ，ConnectionException");
            dealException(e);
            SDKSharedPreferences.deletePort();
        } catch (SmackException e) {
            sLogger.d("xmpp connect failue ，SmackException");
            dealException(e);
            SDKSharedPreferences.deletePort();
        }
        // False covers every caught failure; exceptions of other kinds propagate to the caller.
        return false;
    }

    /**
     * 开始注册
     */
    public void createAccount(String nickName, String username, String password,
                              String retypepassword, CMChatListener.OnCMListener listener) {
        // With a null listener nothing is stored and no callback fires, because checkRegisterData
        // then returns false.
        if (checkRegisterData(username, nickName, password, retypepassword,
                listener)) {
            mRegisterListener = listener;
            if (!NetworkUtil.isNetworkConnected(CMIMHelper.getCmAccountManager()
                    .getApplicationContext())) {
                mRegisterListener.onFailed("服务器连接失败，请检查网络环境配置！");
            } else {
                // retypepassword is forwarded as the password; the check above has already
                // required it to equal password.
                setServerConfig(nickName, username, null, retypepassword, listener);
            }

        }

    }

    /**
     * 传输验证码完成注册
     */
    public void createAccountWithCode(String verificationCode,
                                      CMChatListener.OnCMListener listener) {
        // The code must pass SdkUtils.checkVerificationCode before any network work starts.
        if (form == null) {
            listener.onFailed("请先获取验证码");
        } else if (!SdkUtils.checkVerificationCode(verificationCode)) {
            listener.onFailed("验证码为4位的数字，请重新输入");
        } else {
            mListener = listener;
            doXMPPRegisterWithVerificationCode(form.getUserName(),
                    form.getNickName(), form.getPhoneNumber(),
                    form.getPassWord(), verificationCode);
        }
    }

    public void destory() {
        // Clears only the static reference; threads or callbacks still holding this instance keep
        // using it.
        mRegister = null;
    }

    public void doGetConfigurationForm(String nickName, String username, String PhoneNumber,
                                       String password, CMChatListener.OnCMListener listener) {
        // Starts the phone-registration thread immediately and does no validation of its own.
        new CreateAccountByPhoneThread(this, nickName, PhoneNumber, username,
                password).start();
    }

    public void doRegisterDataValidation(String nickName, String username, String PhoneNumber,
                                         String password, String retypepassword,
                                         CMChatListener.OnCMListener listener) {
        // Validation only: reports the first problem through onFailed or calls onSuccess, with no
        // network work.
        if (checkRegisterData(username, nickName, PhoneNumber, password,
                retypepassword, listener)) {
            listener.onSuccess();
        }
    }

    /**
     * 获取配置表单
     */
    public void getConfigurationForm(String nickName, String username, String PhoneNumber,
                                     String password, String retypepassword,
                                     CMChatListener.OnCMListener listener) {

        // Same flow as createAccount, but it keeps the phone number, so setServerConfig ends in
        // the phone registration path.
        if (checkRegisterData(username, nickName, PhoneNumber, password,
                retypepassword, listener)) {
            mRegisterListener = listener;
            if (!NetworkUtil.isNetworkConnected(CMIMHelper.getCmAccountManager()
                    .getApplicationContext())) {
                mRegisterListener.onFailed("服务器连接失败，请检查网络环境配置！");
            } else {
                setServerConfig(nickName, username, PhoneNumber, retypepassword, listener);
            }
        }
    }
}
