/*
 * Background POST that asks the history service which messages have been acknowledged. The caller
 * sets the JSON body and headers, then executes the task with the URL. doInBackground posts
 * through HistoryMessageTask's helpers, builds a user-to-guid map from a 200 answer, and returns
 * the status or -1. onPostExecute runs on the main thread and turns the status and map into
 * exactly one callback.
 */
package com.selrilin.sdk.manager;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 向历史消息服务 POST JSON 查询已收到 ACK 的消息；应答为 JSON 对象 {用户名: 该用户已确认的最大 guid}。
 */
class AckMessageTask extends AsyncTask<String, Void, Integer> {

    final HistoryMessageManager manager;

    private final HistoryMessageManager.AckMessageCallback callback;

    /**
     * LinkedHashMap sends headers in the order they were added, and adding a name again replaces
     * its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    /**
     * Must be set before execute: post encodes it with getBytes, so a null body throws and ends up
     * as status -1.
     */
    private String json;

    /**
     * Stays null unless a 200 answer parsed fully; onPostExecute treats that case as a data error.
     */
    private HashMap<String, Long> acks;

    AckMessageTask(HistoryMessageManager manager, HistoryMessageManager.AckMessageCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    void addJsonEntity(String json) {
        this.json = json;
    }

    void addHeadValuePair(String name, String value) {
        headers.put(name, value);
    }

    @Override
    protected Integer doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // Only the first URL argument is used.
            connection = HistoryMessageTask.post(urls[0], headers, json);
            int status = connection.getResponseCode();
            if (status == 200) {
                String body = HistoryMessageTask.read(connection.getInputStream());
                try {
                    JSONObject object = new JSONObject(body);
                    HashMap<String, Long> map = new HashMap<String, Long>();
                    for (Iterator<String> names = object.keys(); names.hasNext(); ) {
                        String name = names.next();
                        // getLong accepts numbers and numeric strings; any other value throws and
                        // drops the whole map, not just that entry.
                        map.put(name, object.getLong(name));
                    }
                    acks = map;
                } catch (JSONException e) {
                    manager.logger.e("ack answer not readable: " + body);
                }
            }
            // Non-200 statuses are returned without reading the body.
            return status;
        } catch (Exception e) {
            manager.logger.e("ack request failed: " + e);
            // -1 marks a transport failure such as a timeout; because it is not 200, it reaches
            // the callback as ERROR_RESPONSE.
            return -1;
        } finally {
            if (connection != null) {
                // Runs on every path, including after exceptions, so the connection is always
                // released.
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        if (status != 200) {
            callback.Error(status, HistoryMessageManager.ERROR_RESPONSE);
        } else if (acks == null) {
            callback.Error(status, HistoryMessageManager.ERROR_DATA_RESOLVE);
        } else {
            callback.Success(acks);
        }
    }
}
