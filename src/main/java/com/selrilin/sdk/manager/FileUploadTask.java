/*
 * Uploads a message's file over HTTP as an AsyncTask and then hands the message on for sending.
 * doInBackground posts the first file as multipart, retrying while resending is allowed.
 * UploadProgressListener turns bytes written into percentages through publish, and handleProgress
 * reports each new value. On success, onPostExecute parses the JSON reply into a
 * FileMessageExtention. That extension is stored as the message attribute "fileMessageExtention"
 * and the message is passed to doSubmitMessageToExecutor. Any failure ends in a single onError.
 */
package com.selrilin.sdk.manager;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.selrilin.sdk.CMChatConfig;
import com.selrilin.sdk.entity.CMMessage;
import com.selrilin.sdk.entity.ProgressOutHttpEntity;
import com.selrilin.sdk.entity.messagebody.AudioMessageBody;
import com.selrilin.sdk.entity.messagebody.FileMessageBody;
import com.selrilin.sdk.entity.messagebody.ImageMessageBody;
import com.selrilin.sdk.entity.messagebody.LocationMessageBody;
import com.selrilin.sdk.entity.messagebody.VideoMessageBody;
import com.selrilin.sdk.entity.messagebody.VoiceMailMessageBody;
import com.selrilin.sdk.extentions.FileMessageExtention;
import com.selrilin.sdk.utils.CMChatListener;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import static com.selrilin.sdk.business.MessageConstants.Message.TYPE_FILE;

class FileUploadTask extends AsyncTask<File, Integer, Boolean> {
    /**
     * Set from the built entity's content length before the first POST, because
     * UploadProgressListener divides by it to get a percentage.
     */
    long totalLength;
    private CMMessage message;
    private CMChatListener.CallBack callback;
    /**
     * Written only by postFile on a 200 reply with a body, and later read by handleUploadResult to
     * build the extension.
     */
    private String responseBody;
    final CMMessageManager messageManager;
    
    public FileUploadTask(final CMMessageManager messageManager, final CMMessage message, final CMChatListener.CallBack callback) {
        super();
        this.messageManager = messageManager;
        this.message = message;
        this.callback = callback;
    }
    
    /**
     * Copies links from the server JSON into a new extension and also writes them back into the
     * message body. The instanceof chain tests the specific body types first, so the final
     * FileMessageBody branch acts as the generic case. optString yields an empty string for
     * missing keys, so absent links become empty rather than failing.
     */
    private FileMessageExtention buildFileExtention(final CMMessage message, final String responseJson) throws JSONException {
        final JSONObject jsonObject = new JSONObject(responseJson);
        final FileMessageBody fileMessageBody = (FileMessageBody)message.getMessageBody();
        final FileMessageExtention fileMessageExtention = new FileMessageExtention(fileMessageBody.getFileName(), message.getContentType());
        if (fileMessageBody instanceof AudioMessageBody) {
            fileMessageExtention.setDuration(((AudioMessageBody)fileMessageBody).getDuration());
            fileMessageExtention.setFileLength(fileMessageBody.getFileLength());
            fileMessageExtention.setOriginal_link(jsonObject.optString("original_link"));
            fileMessageBody.setOriginalUri(fileMessageExtention.getOriginal_link());
        }
        else if (fileMessageBody instanceof ImageMessageBody) {
            // For images and locations, the original link gets every "original" replaced by
            // "original/real", e.g. "/original/a.jpg" becomes "/original/real/a.jpg". The
            // unmodified link becomes the middle link.
            fileMessageExtention.setOriginal_link(jsonObject.optString("original_link").replace("original", "original/real"));
            fileMessageExtention.setMiddle_link(jsonObject.optString("original_link"));
            fileMessageExtention.setSmall_link(jsonObject.optString("small_link"));
            fileMessageExtention.setWidth(((ImageMessageBody)fileMessageBody).getWidth());
            fileMessageExtention.setHeight(((ImageMessageBody)fileMessageBody).getHeight());
            fileMessageExtention.setFileLength(fileMessageBody.getFileLength());
            fileMessageBody.setOriginalUri(fileMessageExtention.getOriginal_link());
            ((ImageMessageBody)fileMessageBody).setMiddleUri(fileMessageExtention.getMiddle_link());
            ((ImageMessageBody)fileMessageBody).setSmallUri(fileMessageExtention.getSmall_link());
        }
        else if (fileMessageBody instanceof VideoMessageBody) {
            fileMessageExtention.setOriginal_link(jsonObject.optString("original_link"));
            fileMessageExtention.setMiddle_link(jsonObject.optString("middle_link"));
            fileMessageExtention.setDuration(((VideoMessageBody)fileMessageBody).getDuration());
            fileMessageExtention.setFileLength(fileMessageBody.getFileLength());
            final String measure = jsonObject.optString("measure");
            if (!TextUtils.isEmpty(measure)) {
                // Width is the text between the first and last "_", and height is the text between
                // the last "_" and the last "|". For example, "x_640_480|y" gives width 640 and
                // height 480.
                fileMessageExtention.setWidth(Integer.valueOf(measure.substring(measure.indexOf("_") + 1, measure.lastIndexOf("_"))));
                fileMessageExtention.setHeight(Integer.valueOf(measure.substring(measure.lastIndexOf("_") + 1, measure.lastIndexOf("|"))));
            }
            fileMessageBody.setOriginalUri(fileMessageExtention.getOriginal_link());
            ((VideoMessageBody)fileMessageBody).setThumbnailUrl(fileMessageExtention.getMiddle_link());
        }
        else if (fileMessageBody instanceof VoiceMailMessageBody) {
            fileMessageExtention.setDuration(((VoiceMailMessageBody)fileMessageBody).getDuration());
            fileMessageExtention.setFileLength(fileMessageBody.getFileLength());
            fileMessageExtention.setOriginal_link(jsonObject.optString("original_link"));
            fileMessageBody.setOriginalUri(fileMessageExtention.getOriginal_link());
        }
        else if (fileMessageBody instanceof LocationMessageBody) {
            fileMessageExtention.setOriginal_link(jsonObject.optString("original_link").replace("original", "original/real"));
            fileMessageExtention.setMiddle_link(jsonObject.optString("original_link"));
            fileMessageExtention.setSmall_link(jsonObject.optString("small_link"));
            fileMessageExtention.setLatitude(((LocationMessageBody)fileMessageBody).getLatitude());
            fileMessageExtention.setLongitude(((LocationMessageBody)fileMessageBody).getLongitude());
            fileMessageExtention.setLocationDesc(((LocationMessageBody)fileMessageBody).getAddress());
            fileMessageExtention.setWidth(((LocationMessageBody)fileMessageBody).getWidth());
            fileMessageExtention.setHeight(((LocationMessageBody)fileMessageBody).getHeight());
            fileMessageExtention.setFileLength(fileMessageBody.getFileLength());
            fileMessageBody.setOriginalUri(fileMessageExtention.getOriginal_link());
        }
        else if (fileMessageBody instanceof FileMessageBody) {
            fileMessageExtention.setOriginal_link(jsonObject.optString("original_link").replace("original", "original/real"));
            fileMessageExtention.setFileLength(fileMessageBody.getFileLength());
            fileMessageBody.setOriginalUri(fileMessageExtention.getOriginal_link());
        }
        return fileMessageExtention;
    }
    
    /**
     * Makes one POST attempt with a fresh client each time: HTTP/1.1 and a 5000 ms connection
     * timeout. It returns true only for status 200 with a body, which is read as UTF-8. Every
     * exception is printed and turned into false. The finally block shuts the client's connection
     * manager down after each attempt.
     */
    public Boolean postFile(final String url, final ProgressOutHttpEntity progressOutHttpEntity) {
        final HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        httpClient.getParams().setParameter("http.connection.timeout", 5000);
        final HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(progressOutHttpEntity);
        try {
            final HttpResponse response = httpClient.execute(httpPost);
            CMMessageManager.logger.w("status code:" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == 200) {
                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    this.responseBody = EntityUtils.toString(entity, "utf-8");
                    CMMessageManager.logger.w("返回json值：" + this.responseBody);
                    return true;
                }
            }
        }
        catch (ClientProtocolException ex) {
            ex.printStackTrace();
        }
        catch (ConnectTimeoutException ex) {
            ex.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (httpClient != null && httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return false;
    }
    
    /**
     * Only files[0] is sent: a "fileName" text part plus a file part named after the file. The
     * same progress-wrapped entity is reused on every retry.
     */
    protected Boolean uploadFiles(final File... files) {
        CMMessageManager.logger.w("doInBackground");
        final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setCharset(Charset.forName("UTF-8"));
        final File file = files[0];
        builder.addTextBody("fileName", file.getName());
        builder.addPart(file.getName(), new FileBody(file));
        CMMessageManager.logger.w("文件路径：" + file.getAbsolutePath());
        final HttpEntity entity = builder.build();
        this.totalLength = entity.getContentLength();
        final ProgressOutHttpEntity progressOutHttpEntity = new ProgressOutHttpEntity(entity, new UploadProgressListener(this));
        int tryCount = CMMessageManager.CUSTOM_DEFAULT_TRY_TIMES;
        final String url;
        // Messages of TYPE_FILE go to the common file server, and all other content types go to
        // the regular file server.
        if (this.message.getContentType() == TYPE_FILE) {
            url = CMChatConfig.ServerConfig.getCommonFileServerAddress();
        }
        else {
            url = CMChatConfig.ServerConfig.getFileServerAddress();
        }
        CMMessageManager.logger.w("url:" + url);
        // up to 15 attempts, 20 seconds apart, while resending is allowed
        while (this.messageManager.isResendMessageAllowed()) {
            if (this.postFile(url, progressOutHttpEntity)) {
                return true;
            }
            if (--tryCount <= 0) {
                return false;
            }
            try {
                Thread.sleep(CMMessageManager.CUSTOM_DEFAULT_TRY_TIME_SPAN);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Runs on the main thread via onPostExecute. A reply that is not valid JSON yields the same
     * error text as a failed upload. The message is submitted only after the extension attribute
     * is set.
     */
    protected void handleUploadResult(final Boolean uploaded) {
        if (uploaded) {
            try {
                this.message.setAttribute("fileMessageExtention", this.buildFileExtention(this.message, this.responseBody));
                this.messageManager.doSubmitMessageToExecutor(this.message, this.callback);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
                this.callback.onError(this.message, "文件上传失败");
            }
        }
        else {
            this.callback.onError(this.message, "文件上传失败");
        }
    }
    
    protected void handleProgress(final Integer... array) {
        final int progress = array[0];
        // Many transferred calls can map to the same percentage. Storing the last value on the
        // message means, for example, that 41, 41, 42 fires onProgress only for 41 and 42.
        if (progress != this.message.getProgress()) {
            this.message.setProgress(progress);
            try {
                this.callback.onProgress(this.message, progress);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    @Override
    protected Boolean doInBackground(final File... array) {
        return this.uploadFiles(array);
    }
    
    @Override
    protected void onPostExecute(final Boolean uploaded) {
        this.handleUploadResult(uploaded);
    }
    
    @Override
    protected void onPreExecute() {
        CMMessageManager.logger.i("onPreExecute");
        // A progress of -1 is reported before the upload begins, ahead of any percentage.
        this.callback.onProgress(this.message, -1);
    }
    
    @Override
    protected void onProgressUpdate(final Integer... array) {
        this.handleProgress(array);
    }

    /** publishProgress for UploadProgressListener */
    void publish(final Integer... values) {
        // Called on the worker thread during the upload; AsyncTask then delivers the values to
        // onProgressUpdate on the main thread.
        this.publishProgress(values);
    }
}
