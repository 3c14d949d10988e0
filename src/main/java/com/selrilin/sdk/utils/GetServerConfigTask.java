/*
 * Fetches the server configuration in the background from the first URL given to execute, stores
 * its "port" and the current CMChatConfig.appKey in SDKSharedPreferences, and then calls the
 * listener's onSuccess or onFailed on the main thread.
 */
package com.selrilin.sdk.utils;

import android.os.AsyncTask;

import com.selrilin.sdk.CMChatConfig;
import com.selrilin.sdk.constants.SDKSharedPreferences;

import org.json.JSONObject;

/**
 * 按 appKey 取服务器配置（应答 {"port":5222}），缓存端口并记下此 appKey。
 */
public class GetServerConfigTask extends AsyncTask<String, Void, Boolean> {

    private static final MyLogger logger = MyLogger.getLogger("GetServerConfigTask");

    private final CMChatListener.OnCMListener listener;

    public GetServerConfigTask(CMChatListener.OnCMListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            // Anything thrown here or below, such as text that is not JSON or a missing or
            // non-integer "port", is logged and ends as false.
            JSONObject config = new JSONObject(GetPortTask.get(urls[0]));
            SDKSharedPreferences.setPort(config.getInt("port"));
            // The appKey is written only after the port, so a failed fetch leaves the stored
            // appKey as it was.
            SDKSharedPreferences.setAppkey(CMChatConfig.appKey);
            return true;
        } catch (Exception e) {
            logger.e("get server config failed: " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (ok) {
            listener.onSuccess();
        } else {
            listener.onFailed("获取服务器配置失败");
        }
    }
}
