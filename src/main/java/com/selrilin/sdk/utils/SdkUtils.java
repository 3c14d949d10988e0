/*
 * Converts between user names, group ids and XMPP addresses built from CMChatConfig.appKey and the
 * ServerConfig service names. It also checks user input with whole-string regular expressions and
 * keeps the signed-in user's JID and phone in static fields. Every conversion reads appKey at the
 * time of the call, so an address built under one appKey is not stripped under another.
 */
package com.selrilin.sdk.utils;

import com.selrilin.sdk.CMChatConfig;
import com.selrilin.sdk.CMChatConfig.ServerConfig;
import com.selrilin.sdk.constants.SDKSharedPreferences;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 地址换算与输入校验。用户的 XMPP 登录名为 "用户名_appKey"（小写），JID 为 登录名@服务名；
 * 群为 群id@conference.服务名，群内成员地址的资源部分为 "用户名 昵称"。
 */
public class SdkUtils {

    /** 登录后的完整 JID */
    public static String myJid;

    public static String myPhone;

    public static String getStringWithAppkey(String userName) {
        // The whole result is lower-cased, name included: the name "Tom" with appKey "K1" gives
        // "tom_k1".
        return (userName + "_" + CMChatConfig.appKey).toLowerCase();
    }

    /** 用户 JID（或登录名）对应的用户名 */
    public static String getUserNameFromUserId(String jid) {
        String node = jid.split("@")[0];
        String suffix = ("_" + CMChatConfig.appKey).toLowerCase();
        // The suffix is stripped only when it matches the current appKey: "tom_k1@x/r" gives "tom"
        // under K1. A node without that suffix comes back whole.
        return node.endsWith(suffix) ? node.substring(0, node.length() - suffix.length()) : node;
    }

    /**
     * isGroup 为 true 时取群 id；否则取用户 JID 的用户名，群成员地址则取其资源 "用户名 昵称"。不含 @ 的原样返回。
     */
    public static String getAddressFromString(String address, boolean isGroup) {
        int at = address.indexOf('@');
        if (at == -1) {
            return address;
        }
        if (isGroup) {
            return address.substring(0, at);
        }
        int slash = address.indexOf('/');
        if (slash > at && address.substring(at + 1, slash).startsWith("conference.")) {
            return address.substring(slash + 1);
        }
        return getUserNameFromUserId(address);
    }

    /** 用户名或群 id 的 JID；已是 JID 的去掉资源部分 */
    public static String getJidWithServiceName(String name, boolean isGroup) {
        if (name.indexOf('@') != -1) {
            // Anything that already holds an @ counts as a JID and only loses its resource;
            // isGroup is then ignored.
            return name.split("/")[0];
        }
        return isGroup ? name + "@" + ServerConfig.xmppConferenceServiceName
                : getStringWithAppkey(name) + "@" + ServerConfig.xmppServiceName;
    }

    public static String getJidFromUserName(String userName) {
        return getJidWithServiceName(userName, false);
    }

    /** 群成员 JID 的资源部分 "用户名 昵称" */
    public static String getId_NickFromString(String jid) {
        // Without a slash, indexOf gives -1, so the whole string is returned.
        return jid.substring(jid.indexOf('/') + 1);
    }

    public static boolean checkUserName(String userName) {
        return userName != null && userName.matches("[A-Za-z0-9_.\\-]{1,64}");
    }

    public static boolean checkNickName(String nickName) {
        return nickName != null && nickName.trim().length() > 0 && nickName.trim().length() <= 32;
    }

    public static boolean checkUserNameList(List<String> userNames) {
        for (String userName : userNames) {
            if (!checkUserName(userName)) {
                return false;
            }
        }
        return true;
    }

    /** 注册用的密码规则 */
    public static boolean checkPassWord(String password) {
        return checkPassWord(password, true);
    }

    /** strict：6 到 16 位字母、数字或下划线；否则为不含空白的 1 到 64 个字符 */
    public static boolean checkPassWord(String password, boolean strict) {
        // matches needs the entire string to fit; \w covers only ASCII letters, digits and
        // underscore.
        return password != null && password.matches(strict ? "\\w{6,16}" : "\\S{1,64}");
    }

    public static boolean checkVerificationCode(String code) {
        return code != null && code.matches("\\d{4}");
    }

    public static boolean isMobileNO(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** appKey 与取得服务器配置时的不同（包括从未取过）时需重新获取配置 */
    public static boolean isAppkeyEnvironmentNeedChange() {
        // String.valueOf turns a null appKey into "null", so the comparison itself never throws.
        return !String.valueOf(CMChatConfig.appKey).equals(SDKSharedPreferences.getAppkey());
    }

    /** 按文件头判断 */
    public static boolean isGifImage(String path) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(path)) {
            // A file shorter than four bytes counts as not a GIF, and so does one whose single
            // read returns fewer bytes. ISO-8859-1 maps each byte to one char.
            return in.read(head) == 4 && new String(head, "ISO-8859-1").equals("GIF8");
        } catch (IOException e) {
            return false;
        }
    }

    /** 去掉首尾空白的群名称；为空或超过 32 个字符时抛出异常 */
    public static String checkGroupName(String groupName) {
        // The length is checked on the trimmed name, so 32 characters with surrounding spaces
        // still pass.
        if (groupName == null || groupName.trim().length() == 0 || groupName.trim().length() > 32) {
            throw new IllegalArgumentException("群名称不合法");
        }
        return groupName.trim();
    }

    public static String checkGroupId(String groupId) {
        if (groupId == null || groupId.trim().length() == 0) {
            throw new IllegalArgumentException("群id不合法");
        }
        return groupId.trim();
    }
}
