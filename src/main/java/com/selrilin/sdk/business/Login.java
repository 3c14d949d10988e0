/*
 * Signs a user in to the XMPP server and reports the outcome through an OnCMListener. doLogin
 * checks the credentials and the network and stores the lower-cased user name and password in
 * CMChatGlobalStorage. It then fetches the server config, fetches a port, or, when a port is
 * stored, calls doXMPPLogin, which starts XmppLoginThread. doXMPPLoginServer does the blocking
 * connect and authenticate and passes a result code to handleActionCode, which sets the login
 * status, calls the listener and does the post-login setup. The login status in
 * CMChatGlobalStorage is shared state: STATE_LOGINING blocks a second doLogin, loginFailed resets
 * it to STATE_NONE, and success sets STATE_LOGINED.
 */
package com.selrilin.sdk.business;

import android.text.TextUtils;

import com.selrilin.sdk.CMChatConfig.ServerConfig;
import com.selrilin.sdk.XMPPConnectionManager;
import com.selrilin.sdk.constants.SDKSharedPreferences;
import com.selrilin.sdk.entity.EnumLoginStatus;
import com.selrilin.sdk.manager.CMIMHelper;
import com.selrilin.sdk.utils.CMChatGlobalStorage;
import com.selrilin.sdk.utils.CMChatListener.OnCMListener;
import com.selrilin.sdk.utils.GetPortTask;
import com.selrilin.sdk.utils.GetServerConfigTask;
import com.selrilin.sdk.utils.MyLogger;
import com.selrilin.sdk.utils.NetworkUtil;
import com.selrilin.sdk.utils.SdkUtils;

import java.io.File;
import java.io.IOException;

import org.apache.harmony.javax.security.sasl.SaslException;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackException.ConnectionException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class Login {

    /**
     * Result codes for handleActionCode. The values are not in declaration order (TIMEOUT is 2,
     * SERVER_ERROR is 3), so match them by name.
     */
    public static final int LOGIN_FAILED_INVALID_USER = 1;
    public static final int LOGIN_FAILED_SERVER_ERROR = 3;
    public static final int LOGIN_FAILED_TIMEOUT = 2;
    public static final int LOGIN_SUCCESS = 4;

    public static final MyLogger sLogger = MyLogger.getLogger("Login");

    /**
     * Lazily created by getInstance and cleared by destory.
     */
    private static Login mLogin = null;

    private Login() {

    }

    /**
     * Check the input login information
     *
     * @param username input username
     * @param password input password
     * @param msg      if there are some errors, we can put it into this
     *                 parameter, and then upper level should deal with it.
     * @return true : validate, false : invalidate
     */
    private boolean checkLoginDataValidation(String username, String password,
                                             StringBuffer msg) {
        // Every failed check writes the same text into msg, so the caller cannot tell which field
        // was wrong. The result is true only when all four checks pass; user name checks run
        // before password checks.
        boolean result = false;
        if (TextUtils.isEmpty(username)) {
            msg.append("用户名或密码错误，请重新填写");
        } else if (TextUtils.isEmpty(password)) {
            msg.append("用户名或密码错误，请重新填写");
        } else if (!SdkUtils.checkUserName(username)) {
            msg.append("用户名或密码错误，请重新填写");
        } else if (!SdkUtils.checkPassWord(password, false)) {
            msg.append("用户名或密码错误，请重新填写");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Rebuilds the download paths from MTC_DATA_PATH and creates the two thumbnail folders. For a
     * data path of /d, the small folder is /d/download/personal/Thumbnail_Small. A failed mkdirs
     * is not reported.
     */
    private void configurePath() {
        CMChatGlobalStorage.MTC_DOWNLOAD_PATH = CMChatGlobalStorage.MTC_DATA_PATH + "/download/" + "personal";
        CMChatGlobalStorage.MTC_DOWNLOAD_THUMBNAIL_SMALL_PATH = CMChatGlobalStorage.MTC_DOWNLOAD_PATH
                + "/Thumbnail_Small";
        CMChatGlobalStorage.MTC_DOWNLOAD_THUMBNAIL_MIDDLE_PATH = CMChatGlobalStorage.MTC_DOWNLOAD_PATH
                + "/Thumbnail_Middle";

        File smallThumbnailFile = new File(
                CMChatGlobalStorage.MTC_DOWNLOAD_THUMBNAIL_SMALL_PATH);
        if (!smallThumbnailFile.exists()) {
            smallThumbnailFile.mkdirs();
        }
        File middleThumbnailFile = new File(
                CMChatGlobalStorage.MTC_DOWNLOAD_THUMBNAIL_MIDDLE_PATH);
        if (!middleThumbnailFile.exists()) {
            middleThumbnailFile.mkdirs();
        }
    }

    /**
     * Creates the shared connection from the ServerConfig host and port only when none exists, and
     * connects only if it is not already connected, so repeated calls reuse a live connection.
     * After a fresh connect it records the service name and derives the conference domain: service
     * chat gives conference.chat. It always returns true, and failures surface as exceptions.
     */
    private synchronized boolean connectXMPPServer() throws IOException, SmackException, XMPPException {

        XMPPConnection xmppConnection = XMPPConnectionManager
                .getInstance().getConnection();

        if (xmppConnection == null) {
            XMPPConnectionManager connectionManager = XMPPConnectionManager
                    .getInstance();
            String im_host = ServerConfig.getIM_HOST();
            int port = ServerConfig.getImPort();

            connectionManager.init(im_host,
                    port);

            xmppConnection = XMPPConnectionManager
                    .getInstance().getConnection();
        }

        if (!xmppConnection.isConnected()) {
            sLogger.w("use port:" + ServerConfig.getImPort()
                    + ",init done and connection.connect() begin");
            xmppConnection.connect();
            sLogger.d("connection.connect() success");
            sLogger.d("connectionID: " + xmppConnection.getConnectionID());
            sLogger.d("serviceName: " + xmppConnection.getServiceName());


            ServerConfig.xmppServiceName = xmppConnection.getServiceName();
            ServerConfig.xmppConferenceServiceName = "conference."
                    + ServerConfig.xmppServiceName;
        }
        return true;
    }

    /**
     * Disconnects before reporting, so a failed attempt leaves no open connection behind for the
     * next login.
     */
    private void dealException(Exception e, int actionCode,
                               OnCMListener loginListener) {
        if (e != null) {
            e.printStackTrace();
        }
        XMPPConnectionManager.getInstance().disconnect();
        handleActionCode(actionCode, loginListener);
    }

    /**
     * Runs the login on its own thread so the caller is not blocked; it is synchronized on this
     * Login, like doXMPPLoginServer.
     */
    final synchronized void doXMPPLogin(OnCMListener loginListener) {

        sLogger.d("doXMPPLogin");
        new XmppLoginThread(this, loginListener).start();
    }

    /**
     * Blocking connect and authenticate. The status is set to STATE_LOGINING before connecting,
     * and each outcome ends in handleActionCode or dealException with a matching result code.
     */
    final synchronized void doXMPPLoginServer(final OnCMListener loginStatueListener) {

        try {
            sLogger.d("xmpp begin to connect, waiting 3min later will timeout");
            CMChatGlobalStorage.getInstance().setLoginStatus(
                    EnumLoginStatus.STATE_LOGINING);
            connectXMPPServer();
            XMPPConnection xmppConnection = XMPPConnectionManager
                    .getInstance().getConnection();
            sLogger.d("" + CMChatGlobalStorage.getInstance().getLoginStatus());
            // If the status reads STATE_NONE after connecting, the attempt was reset while
            // connecting, so the connection is dropped and the listener is not called.
            if (CMChatGlobalStorage.getInstance().getLoginStatus() == EnumLoginStatus.STATE_NONE) {
                if (xmppConnection.isConnected()) {
                    XMPPConnectionManager.getInstance().disconnect();
                }
            } else {
                if (xmppConnection == null) {
                    sLogger.e("xmpp connect failue ，connection == null");
                    handleActionCode(LOGIN_FAILED_TIMEOUT, loginStatueListener);
                } else {
                    sLogger.w("XMPP start to login======,connId:"
                            + xmppConnection.getConnectionID() + ",user:"
                            + SdkUtils.getStringWithAppkey(CMChatGlobalStorage
                            .getInstance().getLoginUserName()));
                    // login runs only when the connection is not yet authenticated, so an existing
                    // session is reused and still reported as success.
                    if(!xmppConnection.isAuthenticated()){
                        xmppConnection.login(
                                SdkUtils.getStringWithAppkey(CMChatGlobalStorage
                                        .getInstance().getLoginUserName()),
                                CMChatGlobalStorage.getInstance().getLoginPassWord());
                    }


                    // The JID the server assigned is stored in SdkUtils.myJid before success is
                    // reported.
                    SdkUtils.myJid = xmppConnection.getUser();
                    handleActionCode(LOGIN_SUCCESS, loginStatueListener);

                    sLogger.w("XMPP connect ok---done");
                }
            }

        } catch (SaslException e1) {
            // SaslException is caught ahead of IOException because it is an IOException subtype; a
            // rejected user name or password maps to LOGIN_FAILED_INVALID_USER.
            sLogger.e("xmpp connect failue ，SaslException, wrong username or password");
            dealException(e1, LOGIN_FAILED_INVALID_USER, loginStatueListener);
        } catch (IOException e1) {
            sLogger.e("xmpp connect failue ，IOException");
            dealException(e1, LOGIN_FAILED_SERVER_ERROR, loginStatueListener);
        } catch (XMPPException e1) {
            sLogger.e("xmpp connect failue ，XMPPException,saslError not authorized");
            dealException(e1, LOGIN_FAILED_INVALID_USER, loginStatueListener);
        } catch (ConnectionException e) {
            // ConnectionException is caught ahead of SmackException because it is a subclass of
            // it.
            sLogger.e("xmpp connect failue ，ConnectionException");
            dealException(e, LOGIN_FAILED_TIMEOUT, loginStatueListener);

            // Clears the saved port; doLogin goes through GetPortTask whenever getPort(-1) returns
            // -1.
            SDKSharedPreferences.deletePort();
        } catch (SmackException e) {
            sLogger.e("xmpp connect failue ，SmackException");
            dealException(e, LOGIN_FAILED_TIMEOUT, loginStatueListener);

            SDKSharedPreferences.deletePort();
        }
    }

    /**
     * Lazy singleton; the lock covers the null check and the creation.
     */
    public static Login getInstance() {
        synchronized (Login.class) {
            if (mLogin == null) {
                mLogin = new Login();
            }
        }
        return mLogin;
    }

    /**
     * Maps a result code to the login status and listener calls. An invalid-user result is
     * reported as a network failure when the device is offline, and unknown codes do nothing. Any
     * exception thrown here is printed and not rethrown.
     */
    private void handleActionCode(int actionCode,
                                  OnCMListener statueListener) {
        try {
            switch (actionCode) {
                case LOGIN_FAILED_INVALID_USER:
                    if (NetworkUtil.isNetworkConnected(CMIMHelper
                            .getCmAccountManager().getApplicationContext())) {
                        loginFailed("用户名或密码错误，请重新填写", statueListener);
                    } else {
                        loginFailed("服务器连接失败，请检查网络环境配置！",
                                statueListener);
                    }
                    break;
                case LOGIN_FAILED_TIMEOUT:
                    loginFailed("登录超时", statueListener);
                    break;
                case LOGIN_FAILED_SERVER_ERROR:
                    loginFailed("登录服务器无法访问", statueListener);
                    break;
                // On success the status becomes STATE_LOGINED, the download folders are prepared
                // and the receipt request is sent through MessageService. onSuccess comes last, so
                // the listener runs only after this setup.
                case LOGIN_SUCCESS:
                    sLogger.d("#######loginSuccess####");
                    CMChatGlobalStorage.getInstance().setLoginStatus(
                            EnumLoginStatus.STATE_LOGINED);

                    configurePath();

                    MessageService.getService().initMessageListener();

                    CMIMHelper.getCmAccountManager()
                            .getCurrentAccount();
                    if (statueListener != null) {
                        statueListener.onSuccess();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Resetting to STATE_NONE lets the next doLogin pass its STATE_LOGINING check, and
     * doXMPPLoginServer reads STATE_NONE as an attempt to drop.
     */
    private void loginFailed(String msg, OnCMListener statueListener) {
        CMChatGlobalStorage.getInstance().setLoginStatus(
                EnumLoginStatus.STATE_NONE);
        if (statueListener != null) {
            statueListener.onFailed(msg);
        }
    }

    /**
     * Clears the singleton, so the next getInstance creates a new Login; references already held
     * still work.
     */
    public void destory() {
        mLogin = null;
    }

    /**
     * 登录，先获取服务器配置或端口信息，然后连接服务器，登录xmpp
     *
     * @param loginStatueListener 回调函数，通知执行的状态
     */
    public void doLogin(String userName, String password,
                        final OnCMListener loginStatueListener) {
        final StringBuffer msg = new StringBuffer("");

        if (!checkLoginDataValidation(userName, password, msg)) {
            // validate failed
            loginFailed(msg.toString(), loginStatueListener);
            return;
        }

        if (!NetworkUtil.isNetworkConnected(CMIMHelper.getCmAccountManager()
                .getApplicationContext())) {
            loginFailed("服务器连接失败，请检查网络环境配置！", loginStatueListener);
            return;
        }

        // Lower-cased before it is stored, so Alice becomes alice; the validation above saw the
        // original case.
        userName = userName.toLowerCase();
        CMChatGlobalStorage.getInstance().setLoginUserName(userName);
        CMChatGlobalStorage.getInstance().setLoginPassWord(password);

        // The credentials are already stored at this point, so a call made during a login in
        // progress replaces them and returns without calling the listener.
        if (CMChatGlobalStorage.getInstance().getLoginStatus() == EnumLoginStatus.STATE_LOGINING) {
            return;
        } else {

            // The server config is fetched again when the appkey environment needs changing.
            // Otherwise a saved port lets login start at once, while -1 means no saved port, so
            // GetPortTask fetches one first. Each task gets a callback holding this Login and the
            // listener.
            if (SdkUtils.isAppkeyEnvironmentNeedChange()) {
                GetServerConfigTask task = new GetServerConfigTask(
                        new LoginCallback(this, loginStatueListener));
                task.execute(ServerConfig.getServerConfigAddress());
            } else {
                int port = SDKSharedPreferences.getPort(-1);
                if (port != -1) {
                    doXMPPLogin(loginStatueListener);

                } else {
                    GetPortTask getPortTask = new GetPortTask(
                            new PortLoginCallback(this, loginStatueListener));

                    getPortTask.execute(ServerConfig.getPortAdapterAddress());
                }
            }
        }

    }

}
