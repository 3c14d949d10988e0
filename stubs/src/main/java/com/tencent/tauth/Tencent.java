/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: only the members
 * more/ShareActivity uses. It answers as the SDK does on a device without QQ: a share ends in
 * IUiListener.onError with the SDK's "QQ is not installed" message, and no activity result from
 * QQ ever arrives.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    /** The SDK's code for an unknown error, which it also gives when QQ cannot be reached. */
    static final int ERROR_UNKNOWN = -6;

    static final String NOT_INSTALLED = "你未安装手机QQ，无法进行分享，请下载安装最新版手机QQ。";

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(ERROR_UNKNOWN, NOT_INSTALLED, null));
    }

    /** Results of QQ's share screen (request codes 10103/10104); without QQ there are none. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /**
     * Empty, so it never calls the listener, unlike the SDK.
     */
    public static void handleResultData(Intent data, IUiListener listener) {
    }

    /**
     * Frees nothing here, unlike the SDK.
     */
    public void releaseResource() {
    }
}
