/*
 * Account side of the SDK. init stores the application context and app key and derives the data
 * directory. doLogin hands off to Login, while doLogOut releases message and group state, resets
 * the login status and disconnects on a separate thread. addConnectionListener wraps a listener
 * around the live connection, and getCurrentAccount builds a cached contact from the stored login
 * name.
 */
package com.selrilin.sdk.manager;

import android.content.Context;
import android.os.Handler;

import com.selrilin.sdk.CMChatConfig;
import com.selrilin.sdk.XMPPConnectionManager;
import com.selrilin.sdk.business.Login;
import com.selrilin.sdk.entity.CMContact;
import com.selrilin.sdk.entity.EnumLoginStatus;
import com.selrilin.sdk.utils.CMChatGlobalStorage;
import com.selrilin.sdk.utils.CMChatListener.OnCMListener;
import com.selrilin.sdk.utils.CMChatListener.OnConnectionListener;
import com.selrilin.sdk.utils.MyLogger;
import com.selrilin.sdk.utils.SdkUtils;

import org.jivesoftware.smack.XMPPConnection;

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
        // Keeps the application context rather than the one passed in, so an Activity passed by
        // the caller is not held for the SDK's lifetime.
        this.context = context.getApplicationContext();
        CMChatConfig.appKey = appKey;
        // The data directory is the app's private files directory plus "/cmchat".
        CMChatGlobalStorage.MTC_DATA_PATH = this.context.getFilesDir().getAbsolutePath() + "/cmchat";
    }

    public Context getApplicationContext() {
        return context;
    }

    public void doLogin(String userName, String password, OnCMListener listener) {
        // Clears the cache so that getCurrentAccount rebuilds the account from the stored login
        // name on its next call.
        currentAccount = null;
        Login.getInstance().doLogin(userName, password, listener);
    }

    /** 停止收发并断开连接；正在进行的登录会被放弃 */
    public void doLogOut() {
        CMMessageManager.getInstance().release();
        CMGroupManager.getInstance().destroy();
        CMChatGlobalStorage.getInstance().setLoginStatus(EnumLoginStatus.STATE_NONE);
        // detach() takes the connection out of the shared manager, and the actual disconnect then
        // runs on its own thread rather than the caller's.
        new DisconnectThread(this, XMPPConnectionManager.getInstance().detach()).start();
    }

    /** 登录成功后调用，监听当前连接 */
    public void addConnectionListener(OnConnectionListener listener) {
        XMPPConnection connection = XMPPConnectionManager.getInstance().getConnection();
        // With no connection, for example before login, the listener is not registered and no
        // error is raised.
        if (connection != null) {
            // Each call adds a new wrapper, so registering the same listener twice delivers every
            // event twice.
            connection.addConnectionListener(new ConnectionStateListener(this, listener));
        }
    }

    /**
     * 当前账号：登录用户名，用户名是手机号时也是其号码。服务器没有可读的资料，昵称为空。
     */
    public CMContact getCurrentAccount() {
        // Built once and then reused until the next doLogin clears it.
        if (currentAccount == null) {
            CMContact account = new CMContact();
            String userName = CMChatGlobalStorage.getInstance().getLoginUserName();
            account.setUserName(userName);
            // The phone number is set only when the user name passes SdkUtils.isMobileNO;
            // otherwise it stays unset.
            if (SdkUtils.isMobileNO(userName)) {
                account.setPhoneNumber(userName);
            }
            currentAccount = account;
        }
        return currentAccount;
    }

}
