/*
 * Looks up the IM port in the background. doInBackground fetches the URL, reads the port field
 * from the JSON answer and caches it in SDKSharedPreferences before returning it. onPostExecute
 * then passes the port, or -1, to the listener on the main thread.
 */
package com.selrilin.sdk.utils;

import android.os.AsyncTask;

import com.selrilin.sdk.constants.SDKSharedPreferences;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从端口服务取 IM 端口（应答 {"port":5222}）并缓存；失败时回调 -1。
 */
public class GetPortTask extends AsyncTask<String, Void, Integer> {

    private static final MyLogger logger = MyLogger.getLogger("GetPortTask");

    private final CMChatListener.OnPortListener listener;

    public GetPortTask(CMChatListener.OnPortListener listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... urls) {
        try {
            // A non-200 status, unreadable JSON or a missing port field all throw into the catch,
            // so nothing is cached in those cases.
            int port = new JSONObject(get(urls[0])).getInt("port");
            SDKSharedPreferences.setPort(port);
            return port;
        } catch (Exception e) {
            logger.e("get port failed: " + e);
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer port) {
        listener.onResult(port);
    }

    /** GET，返回 200 应答的正文 */
    static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try {
            // Calling getResponseCode again inside the message sends no new request, because
            // HttpURLConnection keeps the code it already received.
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            }
            return read(connection.getInputStream());
        } finally {
            // disconnect runs only after read has returned, so the body is fully consumed first.
            connection.disconnect();
        }
    }

    /**
     * Same logic as HistoryMessageTask.read: collect 4 KB chunks, then decode them all as UTF-8 at
     * once.
     */
    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
