/*
 * Builds every server address from one host. The host is read on each call, the IM port comes from
 * the local cache, and every HTTP endpoint is a path under /im/ on a fixed port, so changing the
 * host changes all addresses together.
 */
package com.selrilin.sdk;

import android.net.Uri;

import com.selrilin.sdk.constants.SDKSharedPreferences;

/**
 * SDK 配置：应用的 appKey 与服务器地址。
 */
public class CMChatConfig {

    /** 应用标识，由 CMAccountManager.init 设置；注册时作为 appid 发给服务器 */
    public static String appKey;

    /**
     * 服务器地址。主机默认为 IM_HOST；系统属性 contact.server 设置时（如 127.0.0.1）所有地址都指向该主机。
     * IM 的 TCP 端口由端口服务告知并缓存，其余为 HTTP_PORT 上的 /im/ 路径。
     */
    public static class ServerConfig {

        private static final String IM_HOST = "203.0.113.10";

        private static final int IM_PORT = 5222;

        private static final int HTTP_PORT = 9090;

        /** 连接后服务器通告的服务名 */
        public static String xmppServiceName;

        /** "conference." + 服务名 */
        public static String xmppConferenceServiceName;

        public static String getIM_HOST() {
            // Nothing is cached, so a system property set at runtime takes effect on the next
            // call.
            return System.getProperty("contact.server", IM_HOST);
        }

        /** 缓存的端口，没有时为默认端口 */
        public static int getImPort() {
            // Reading the cache goes through SDKSharedPreferences, which needs the account
            // manager's context to exist already.
            return SDKSharedPreferences.getPort(IM_PORT);
        }

        public static String getServerConfigAddress() {
            // appKey is URI-encoded so characters such as "&" or spaces cannot break the query
            // string.
            return http("config?appkey=" + Uri.encode(appKey));
        }

        public static String getPortAdapterAddress() {
            return http("port");
        }

        /** 0 单聊，1 群聊，-1 已收到 ACK 的消息 */
        public static String getHistoryServerAddress(int type) {
            // Any type other than 0 or 1, not only -1, selects the ack path.
            return http(type == 0 ? "history/chat" : type == 1 ? "history/group" : "history/ack");
        }

        /** 图片、语音、视频、位置截图 */
        public static String getFileServerAddress() {
            return http("upload/media");
        }

        /** 普通文件 */
        public static String getCommonFileServerAddress() {
            return http("upload/file");
        }

        private static String http(String path) {
            return "http://" + getIM_HOST() + ":" + HTTP_PORT + "/im/" + path;
        }
    }
}
