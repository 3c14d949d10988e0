/*
 * Part of the backend stand-in (see Backend): the /contacts/User methods of the More tab, which the
 * directory servlet hands on here, and the client download folder /contacts/download/ (the page
 * the share link names and the client APK, from stubs/data/download).
 * - saveAdvice: keeps the feedback; `content` arrives URL-encoded twice. What
 *   it kept, oldest first, is at GET /contacts/advice (a JSON array), for a look from outside.
 * - getClientVersion: the update check. The tree has no such call (URLHandler names only
 *   URL_UPDATE = "User"), so this is the smallest one that fits it: the client sends its
 *   version_code; when the data's "client" entry is newer the answer is result_code "0" with that
 *   entry (version_code, version_name, content, and file_url relative to .../contacts/),
 *   otherwise result_code "1" with a message.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class MoreApi {

    private final Data data;

    private final StaticFiles downloads = new StaticFiles("/contacts/download/", "download");

    private final JsonArray advice = new JsonArray();

    MoreApi(Data data) {
        this.data = data;
    }

    void register(Backend backend) throws IOException {
        downloads.register(backend, 8080);
        backend.http(8080, "/contacts/advice", exchange -> Backend.send(exchange, 200, "application/json;charset=UTF-8",
                advice().toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** The answer to a /contacts/User method of the More tab, or null for any other method. */
    synchronized JsonObject answer(String method, Map<String, String> q) throws IOException {
        switch (method) {
            case "saveAdvice": {
                String content = q.get("content") == null ? "" : decode(q.get("content")).trim();
                if (content.isEmpty()) {
                    return DirectoryApi.result("1", "反馈内容不能为空");
                }
                JsonObject entry = new JsonObject();
                for (String key : new String[] {"phone", "mobiletype", "osversion", "appversion"}) {
                    entry.addProperty(key, q.get(key));
                }
                entry.addProperty("content", content);
                advice.add(entry);
                System.out.println("[advice] " + entry);
                return DirectoryApi.result("0", "感谢您的反馈！");
            }
            case "getClientVersion": {
                JsonObject client = data.root().getAsJsonObject("client");
                int sent = Integer.parseInt(q.getOrDefault("version_code", "0"));
                if (client.get("version_code").getAsInt() <= sent) {
                    return DirectoryApi.result("1", "当前已是最新版本");
                }
                JsonObject o = client.deepCopy();
                o.addProperty("result_code", "0");
                o.addProperty("result_msg", "发现新版本");
                return o;
            }
            default:
                return null;
        }
    }

    private synchronized JsonArray advice() {
        return advice.deepCopy();
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }
}
