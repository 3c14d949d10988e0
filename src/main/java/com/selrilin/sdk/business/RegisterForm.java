/*
 * Serializable holder for the values of a pending registration; the nickname falls back to the
 * user name when none is given.
 */
package com.selrilin.sdk.business;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 注册表单
 */
public class RegisterForm implements Serializable {

    private static final long serialVersionUID = -1740796579317975445L;

    private String userName;

    private String nickName;

    private String phoneNumber;

    private String passWord;

    private String VerificationCode;

    public RegisterForm(String userName, String nickName, String phoneNumber,
                        String passWord) {
        this.userName = userName;
        // A non-empty nickname is trimmed. A null or empty one is replaced by the untrimmed user
        // name, and if that is also empty the nickname stays null. For example, nickname "  cat "
        // becomes "cat", and nickname "" with user name "cat01" becomes "cat01".
        if (!TextUtils.isEmpty(nickName)) {
            this.nickName = new String(nickName.trim());
        } else {
            if (!TextUtils.isEmpty(userName)) {
                this.nickName = new String(userName);
            }
        }
        this.phoneNumber = phoneNumber;
        this.passWord = passWord;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPassWord() {
        return passWord;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUserName() {
        return userName;
    }

    public String getVerificationCode() {
        return VerificationCode;
    }

    /**
     * The only field that can change after construction; the constructor leaves it null.
     */
    public void setVerificationCode(String verificationCode) {
        this.VerificationCode = verificationCode;
    }

}
