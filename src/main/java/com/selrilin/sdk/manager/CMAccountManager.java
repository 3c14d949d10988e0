package com.selrilin.sdk.manager;

import android.content.Context;
import android.os.Handler;

import com.selrilin.sdk.CMChatConfig;
import com.selrilin.sdk.XMPPConnectionManager;
import com.selrilin.sdk.business.AccountUpdate;
import com.selrilin.sdk.business.Login;
import com.selrilin.sdk.business.Register;
import com.selrilin.sdk.entity.CMContact;
import com.selrilin.sdk.entity.EnumLoginStatus;
import com.selrilin.sdk.utils.CMChatGlobalStorage;
import com.selrilin.sdk.utils.CMChatListener.OnCMListener;
import com.selrilin.sdk.utils.CMChatListener.OnConnectionListener;
import com.selrilin.sdk.utils.MyLogger;
import com.selrilin.sdk.utils.SdkUtils;

import org.jivesoftware.smack.XMPPConnection;

import java.util.List;

/**
 * 账号：初始化、登录、注销与连接状态监听。
 */
public class CMAccountManager {

    static MyLogger sLogger = MyLogger.getLogger("CMAccountManager");

    /** 在创建本对象的（主）线程上分发连接事件 */
    Handler mHandler = new ConnectionEventHandler(this);

    private Context context;

    private CMContact currentAccount;

    CMAccountManager() {
    }

    public void init(Context context, String appKey) {
        this.context = context.getApplicationContext();
        CMChatConfig.appKey = appKey;
        CMChatGlobalStorage.MTC_DATA_PATH = this.context.getFilesDir().getAbsolutePath() + "/cmchat";
    }

    public Context getApplicationContext() {
        return context;
    }

    public void doLogin(String userName, String password, OnCMListener listener) {
        currentAccount = null;
        Login.getInstance().doLogin(userName, password, listener);
    }

    /** 停止收发并断开连接；正在进行的登录会被放弃 */
    public void doLogOut() {
        CMMessageManager.getInstance().release();
        CMGroupManager.getInstance().destroy();
        CMChatGlobalStorage.getInstance().setLoginStatus(EnumLoginStatus.STATE_NONE);
        new DisconnectThread(this).start();
    }

    /** 登录成功后调用，监听当前连接 */
    public void addConnectionListener(OnConnectionListener listener) {
        XMPPConnection connection = XMPPConnectionManager.getInstance().getConnection();
        if (connection != null) {
            connection.addConnectionListener(new ConnectionStateListener(this, listener));
        }
    }

    /**
     * 当前账号：登录用户名，用户名是手机号时也是其号码。服务器没有可读的资料，昵称为空。
     */
    public CMContact getCurrentAccount() {
        if (currentAccount == null) {
            CMContact account = new CMContact();
            String userName = CMChatGlobalStorage.getInstance().getLoginUserName();
            account.setUserName(userName);
            if (SdkUtils.isMobileNO(userName)) {
                account.setPhoneNumber(userName);
            }
            currentAccount = account;
        }
        return currentAccount;
    }

    /** 注册（不绑定手机）：用户名、昵称与密码；结果回调 listener */
    public void createAccount(String nickName, String userName, String password, String retypePassword,
                              OnCMListener listener) {
        Register.getInstance().createAccount(nickName, userName, password, retypePassword, listener);
    }

    /** 手机注册第一步：提交注册资料，服务器向该手机发送验证码 */
    public void getConfigurationForm(String nickName, String userName, String phoneNumber, String password,
                                     String retypePassword, OnCMListener listener) {
        Register.getInstance().getConfigurationForm(nickName, userName, phoneNumber, password, retypePassword, listener);
    }

    /** 手机注册第二步：以收到的验证码完成注册 */
    public void createAccountWithCode(String verificationCode, OnCMListener listener) {
        Register.getInstance().createAccountWithCode(verificationCode, listener);
    }

    /** 修改昵称（登录后），并通知 contacts 中的联系人 */
    public void updateNickName(String nickName, List<String> contacts, OnCMListener listener) {
        AccountUpdate.getInstance().updateNickName(nickName, contacts, listener);
    }

    /** 修改手机号第一步（登录后）：服务器向新手机发送验证码 */
    public void getUpdatePhoneNumberVerificationCode(String phoneNumber, OnCMListener listener) {
        AccountUpdate.getInstance().getUpdatePhoneNumberVerificationCode(phoneNumber, listener);
    }

    /** 修改手机号第二步：以验证码确认新手机号，并通知 contacts 中的联系人 */
    public void updatePhoneNumWithVerificationCode(List<String> contacts, String code, OnCMListener listener) {
        AccountUpdate.getInstance().updatePhoneNumWithVerificationCode(contacts, code, listener);
    }
}
