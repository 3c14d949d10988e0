/*
 * Process-wide state: static directory paths, plus a singleton holding login status, user name and
 * password. The instance fields are volatile, so a write on one thread is visible to reads on
 * others. Each field is read and written on its own, and no method updates two of them together.
 */
package com.selrilin.sdk.utils;

import com.selrilin.sdk.entity.EnumLoginStatus;

/**
 * 全局状态：登录状态、登录账号与密码，以及数据和下载目录。
 */
public class CMChatGlobalStorage {

    /** SDK 数据目录，CMAccountManager.init 设置 */
    public static String MTC_DATA_PATH;

    public static String MTC_DOWNLOAD_PATH;

    public static String MTC_DOWNLOAD_THUMBNAIL_SMALL_PATH;

    public static String MTC_DOWNLOAD_THUMBNAIL_MIDDLE_PATH;

    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final CMChatGlobalStorage instance = new CMChatGlobalStorage();

    /**
     * Starts at STATE_NONE, the same value doLogOut restores.
     */
    private volatile EnumLoginStatus loginStatus = EnumLoginStatus.STATE_NONE;

    private volatile String loginUserName;

    private volatile String loginPassWord;

    public static CMChatGlobalStorage getInstance() {
        return instance;
    }

    public EnumLoginStatus getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(EnumLoginStatus loginStatus) {
        this.loginStatus = loginStatus;
    }

    /** 小写的登录用户名 */
    public String getLoginUserName() {
        return loginUserName;
    }

    public void setLoginUserName(String loginUserName) {
        this.loginUserName = loginUserName;
    }

    public String getLoginPassWord() {
        return loginPassWord;
    }

    public void setLoginPassWord(String loginPassWord) {
        this.loginPassWord = loginPassWord;
    }
}
