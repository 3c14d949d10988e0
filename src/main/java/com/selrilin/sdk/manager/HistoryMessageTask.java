/*
 * Background POST for a page of history messages, and home of the post and read helpers that
 * AckMessageTask also uses. Callers set the JSON body and headers, then execute the task with the
 * URL. On a 200 answer, doInBackground parses the JSON array and converts each element with
 * MessageParserUtils. The status, or -1 on any exception, goes to onPostExecute, which picks one
 * callback from the status, parse result and list size.
 */
package com.selrilin.sdk.manager;

import android.os.AsyncTask;

import com.selrilin.sdk.entity.CMMessage;
import com.selrilin.sdk.utils.MessageParserUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 向历史消息服务 POST JSON 查询；应答为消息 XML 字符串的 JSON 数组，逐条解析为 CMMessage。
 * 空数组表示已取完（RequestedAll）。
 */
class HistoryMessageTask extends AsyncTask<String, Void, Integer> {

    final HistoryMessageManager manager;

    private final HistoryMessageManager.HistoryMessageCallback callback;

    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    private String json;

    /**
     * Null unless a 200 answer parsed as a JSON array.
     */
    private List<CMMessage> messages;

    HistoryMessageTask(HistoryMessageManager manager, HistoryMessageManager.HistoryMessageCallback callback) {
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
            connection = post(urls[0], headers, json);
            int status = connection.getResponseCode();
            if (status == 200) {
                String body = read(connection.getInputStream());
                try {
                    JSONArray array = new JSONArray(body);
                    List<CMMessage> list = new ArrayList<CMMessage>();
                    for (int i = 0; i < array.length(); i++) {
                        // Entries the parser returns null for are dropped, so a page of only
                        // unreadable entries ends up as an empty list.
                        CMMessage message = MessageParserUtils.resovleMessageXML(array.getString(i));
                        if (message != null) {
                            list.add(message);
                        }
                    }
                    messages = list;
                } catch (JSONException e) {
                    manager.logger.e("history answer not readable: " + body);
                }
            }
            return status;
        } catch (Exception e) {
            manager.logger.e("history request failed: " + e);
            // -1 covers timeouts, I/O errors and a null body alike; the callback receives it as
            // ERROR_RESPONSE.
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        // Checks run in order: status, then parse failure, then an empty list meaning all messages
        // are fetched. For example, status 200 with body [] calls RequestedAll.
        if (status != 200) {
            callback.Error(status, HistoryMessageManager.ERROR_RESPONSE);
        } else if (messages == null) {
            callback.Error(status, HistoryMessageManager.ERROR_DATA_RESOLVE);
        } else if (messages.isEmpty()) {
            callback.RequestedAll();
        } else {
            callback.Success(messages);
        }
    }

    /** 发出 POST，返回的连接可读应答 */
    static HttpURLConnection post(String url, Map<String, String> headers, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take up to 5 s and each read up to 15 s; when either runs out, an
        // exception is thrown and both tasks report -1.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(15000);
        // setDoOutput(true) makes HttpURLConnection send a POST by default.
        connection.setDoOutput(true);
        // Headers must be set before getOutputStream, which opens the connection.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        OutputStream out = connection.getOutputStream();
        // The body is always encoded as UTF-8, and no Content-Type is added here, so any charset
        // header must come from the caller's headers.
        out.write(body.getBytes("UTF-8"));
        out.close();
        // Nothing is read yet; calling getResponseCode on the returned connection waits for the
        // answer.
        return connection;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads 4 KB chunks until read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Decodes only after all bytes are collected, so a multi-byte character split across two
        // chunks still decodes correctly.
        return out.toString("UTF-8");
    }
}
