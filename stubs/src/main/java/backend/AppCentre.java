/*
 * Part of the backend stand-in (see Backend): stands in for the app-store API
 * GET http://<server>:8080/ictCloud/mobile/<action>?<params> and its upload
 * folder http://<server>:8080/ictCloud/uploads/<path>, answered from the data file's app_kinds
 * and apps. app_count is counted from apps, app_size is the size of the APK file in MB, and
 * download_num is the data's number plus the downloads this stand-in has served.
 * The upload folder is stubs/data/uploads; its APKs are tiny real packages, each made with
 * `aapt package -M AndroidManifest.xml -I framework-res.apk -F <name>.apk` from a manifest that
 * holds only the app's package, versionCode, versionName and label.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AppCentre implements HttpHandler {

    private static final String PATH = "/ictCloud/mobile/";

    private final Data data;

    private final StaticFiles uploads = new StaticFiles("/ictCloud/uploads/", "uploads");

    AppCentre(Data data) {
        this.data = data;
    }

    void register(Backend backend) throws IOException {
        backend.http(8080, PATH, this);
        uploads.register(backend, 8080);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonElement answer = answer(exchange.getRequestURI().getPath().substring(PATH.length()), Backend.query(exchange));
        Backend.send(exchange, 200, "application/json;charset=UTF-8",
                answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement answer(String action, Map<String, String> q) throws IOException {
        switch (action) {
            case "appkind/list.action": {
                JsonArray kinds = new JsonArray();
                for (JsonElement e : data.list("app_kinds")) {
                    JsonObject kind = e.getAsJsonObject().deepCopy();
                    if (kind.get("category_id").getAsString().equals(q.get("categoryId"))) {
                        kind.addProperty("app_count", data.all("apps", "kind_id", kind.get("id").getAsString()).size());
                        kinds.add(kind);
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("resultCode", "00");
                o.add("kindList", kinds);
                JsonArray answer = new JsonArray();
                answer.add(o);
                return answer;
            }
            case "app/list.action": {
                List<JsonObject> all = data.all("apps", "kind_id", q.get("kindId"));
                int rp = Integer.parseInt(q.getOrDefault("rp", "10"));
                int from = (Integer.parseInt(q.getOrDefault("page", "1")) - 1) * rp;
                JsonArray rows = new JsonArray();
                for (int i = Math.max(from, 0); i < all.size() && rows.size() < rp; i++) {
                    rows.add(sent(all.get(i)));
                }
                JsonObject o = new JsonObject();
                o.add("rows", rows);
                o.addProperty("total", all.size());
                return o;
            }
            case "app/query.action": {
                JsonObject app = data.find("apps", "id", String.valueOf(q.get("appId")));
                JsonObject o = new JsonObject();
                o.addProperty("resultCode", app == null ? "01" : "00");
                if (app == null) {
                    o.add("app", new JsonObject());
                    return o;
                }
                JsonObject sent = sent(app);
                JsonArray ads = new JsonArray();
                for (JsonElement shot : app.getAsJsonArray("app_ad")) {
                    JsonObject ad = new JsonObject();
                    ad.add("file_url", shot);
                    ads.add(ad);
                }
                sent.add("app_ad", ads);
                JsonObject kind = data.find("app_kinds", "id", app.get("kind_id").getAsString());
                sent.addProperty("kind_name", kind == null ? "" : kind.get("kind_name").getAsString());
                o.add("app", sent);
                return o;
            }
            default:
                return null;
        }
    }

    /** An app as the API sends it: its data with the size and download count computed. */
    private JsonObject sent(JsonObject app) throws IOException {
        JsonObject o = app.deepCopy();
        o.remove("app_ad");
        String apk = app.get("file_url").getAsString();
        File f = uploads.file(apk);
        o.addProperty("app_size", String.format(Locale.ROOT, "%.2f", f == null ? 0 : f.length() / 1048576.0));
        o.addProperty("download_num", app.get("download_num").getAsInt() + uploads.fetched(apk));
        return o;
    }
}
