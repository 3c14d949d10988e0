/*
 * Thin wrappers over one private preferences file that store the IM port and the appKey; each call
 * looks the file up again and writes with commit.
 */
package com.selrilin.sdk.constants;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrilin.sdk.manager.CMIMHelper;

/**
 * SDK 的本地缓存：IM 端口，以及取得服务器配置时的 appKey。使用 CMAccountManager.init 给出的应用上下文。
 */
public class SDKSharedPreferences {

    private static SharedPreferences preferences() {
        // The lookup runs on every call, so it only works once CMIMHelper has an account manager
        // that holds a context.
        return CMIMHelper.getCmAccountManager().getApplicationContext()
                .getSharedPreferences("cmchat_sdk", Context.MODE_PRIVATE);
    }

    /** 没有缓存时返回 def */
    public static int getPort(int def) {
        return preferences().getInt("port", def);
    }

    public static void setPort(int port) {
        // commit writes synchronously on the calling thread before it returns.
        preferences().edit().putInt("port", port).commit();
    }

    public static void deletePort() {
        preferences().edit().remove("port").commit();
    }

    public static String getAppkey() {
        // Returns null when no appKey has been stored.
        return preferences().getString("appkey", null);
    }

    public static void setAppkey(String appKey) {
        preferences().edit().putString("appkey", appKey).commit();
    }
}
