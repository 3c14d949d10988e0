/*
 * Part of the backend stand-in (see Backend): the telemetry agent's service_api,
 * POST http://<server>:8080/TRACEProbeService/accept as application/x-www-form-urlencoded
 * with one field, content = Base64 of {"header":{...},"body":{"launch":[...],"terminate":[...],
 * "event":[...],"error":[...]}} (cmcc.ueprob.agent.Util_Http). The JSON of each accepted report is
 * kept, in arrival order, and printed; the answer is 200 with {"result":"0","received":{<type>:
 * <count>}}. A report without the field, not Base64 of a JSON object, or without a header object
 * with an appkey and a body object gets 400; one whose appkey is not in the data file's
 * probe.appkeys gets 403 (the agent keeps its cache for the next upload). GET gives the kept
 * reports as a JSON array.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public final class TraceProbeService implements HttpHandler {

    private static final String PATH = "/TRACEProbeService/accept";

    private static final String JSON = "application/json;charset=UTF-8";

    private static final List<JsonObject> REPORTS = new ArrayList<>();

    private final Data data;

    TraceProbeService(Data data) {
        this.data = data;
    }

    void register(Backend backend) throws IOException {
        backend.http(8080, PATH, this);
    }

    /** The reports accepted since the stand-in started, oldest first, as the agent sent them. */
    private static List<JsonObject> reports() {
        synchronized (REPORTS) {
            List<JsonObject> copy = new ArrayList<>();
            for (JsonObject r : REPORTS) {
                copy.add(r.deepCopy());
            }
            return copy;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            JsonArray all = new JsonArray();
            reports().forEach(all::add);
            Backend.send(exchange, 200, JSON, all.toString());
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            Backend.send(exchange, 405, JSON, error("POST the form field content").toString());
            return;
        }
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(in);
        String content = null;
        for (String pair : new String(in.toByteArray(), StandardCharsets.US_ASCII).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals("content")) {
                content = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        JsonObject report;
        try {
            if (content == null) {
                throw new IllegalArgumentException("no form field content");
            }
            JsonElement json = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(content), StandardCharsets.UTF_8));
            if (!json.isJsonObject()) {
                throw new IllegalArgumentException("content is not a JSON object");
            }
            report = json.getAsJsonObject();
            if (!report.has("header") || !report.get("header").isJsonObject()
                    || !report.getAsJsonObject("header").has("appkey")) {
                throw new IllegalArgumentException("no header with an appkey");
            }
            if (!report.has("body") || !report.get("body").isJsonObject()) {
                throw new IllegalArgumentException("no body");
            }
        } catch (RuntimeException e) {
            Backend.send(exchange, 400, JSON, error(String.valueOf(e.getMessage())).toString());
            return;
        }
        String appkey = report.getAsJsonObject("header").get("appkey").getAsString();
        if (!known(appkey)) {
            Backend.send(exchange, 403, JSON, error("unknown appkey " + appkey).toString());
            return;
        }
        JsonObject received = new JsonObject();
        for (Map.Entry<String, JsonElement> e : report.getAsJsonObject("body").entrySet()) {
            received.addProperty(e.getKey(), e.getValue().isJsonArray() ? e.getValue().getAsJsonArray().size() : 1);
        }
        synchronized (REPORTS) {
            REPORTS.add(report);
        }
        System.out.println("[probe] " + appkey + " " + received);
        JsonObject answer = new JsonObject();
        answer.addProperty("result", "0");
        answer.add("received", received);
        Backend.send(exchange, 200, JSON, answer.toString());
    }

    private boolean known(String appkey) throws IOException {
        JsonObject probe = data.root().getAsJsonObject("probe");
        if (probe != null && probe.has("appkeys")) {
            for (JsonElement k : probe.getAsJsonArray("appkeys")) {
                if (k.getAsString().equals(appkey)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "1");
        o.addProperty("message", message);
        return o;
    }
}
