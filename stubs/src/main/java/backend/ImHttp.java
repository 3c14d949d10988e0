/*
 * Part of the backend stand-in (see Backend): the IM server's HTTP side on 127.0.0.1:9090, under /im/.
 *   GET  /im/port                  {"port":<IM TCP port>}
 *   GET  /im/config?appkey=<key>   {"port":<IM TCP port>} for the data file's im.appkey, else 404
 *   POST /im/upload/media, /im/upload/file   multipart, the file in a part with a filename; answers
 *        {"original_link"} and, for an image, "small_link" and "measure" ("image_<w>_<h>|<bytes>")
 *   GET  /im/files/original/real/<id>   the stored bytes
 *   GET  /im/files/original/<id>, /im/files/small/<id>   an image scaled to 480 and 120 pixels
 *        at most, else the stored bytes
 *   POST /im/history/chat, /im/history/group, /im/history/ack   the SDK's JSON queries, answered
 *        by ImHistory from the messages the server routed
 *   POST /im/pubacct/<account>   {"to":[user names], "type", "title", "content"}: a system message
 *        from <account>@pubacct.<service> to those users (ImServer.push); answers {"msgid"}
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import javax.imageio.ImageIO;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

final class ImHttp implements HttpHandler {

    static final int PORT = 9090;

    private final ImServer server;
    private final Path files;
    private final AtomicLong ids = new AtomicLong();

    ImHttp(ImServer server) throws IOException {
        this.server = server;
        this.files = Files.createTempDirectory("im-files");
    }

    public void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().substring("/im/".length());
        String query = x.getRequestURI().getQuery();
        JsonObject answer = new JsonObject();
        if (path.equals("port") || path.equals("config") && query != null && query.equalsIgnoreCase("appkey=" + server.appkey())) {
            answer.addProperty("port", server.port());
            Backend.send(x, 200, "application/json; charset=utf-8", answer.toString());
        } else if (path.matches("history/(chat|group|ack)") && x.getRequestMethod().equals("POST")) {
            JsonObject q = json(x);
            ImHistory.Answer a = q == null ? new ImHistory.Answer(400, new JsonObject()) : server.history(path.substring(8), q);
            Backend.send(x, a.status, "application/json; charset=utf-8", a.json.toString());
        } else if (path.matches("pubacct/[A-Za-z0-9_.\\-]+") && x.getRequestMethod().equals("POST")) {
            push(x, path.substring(8));
        } else if (path.startsWith("upload/") && x.getRequestMethod().equals("POST")) {
            upload(x, path.equals("upload/media"));
        } else if (path.matches("files/(original/real|original|small)/\\d+") && x.getRequestMethod().equals("GET")) {
            String id = path.substring(path.lastIndexOf('/') + 1);
            Path scaled = files.resolve(id + (path.startsWith("files/small/") ? ".small" : ".middle"));
            Path file = !path.startsWith("files/original/real/") && Files.exists(scaled) ? scaled : files.resolve(id);
            Backend.send(x, 200, "application/octet-stream", Files.readAllBytes(file));
        } else {
            Backend.send(x, 404, "text/plain", "no " + path);
        }
    }

    /** The request's JSON object, or null. */
    private static JsonObject json(HttpExchange x) throws IOException {
        try {
            JsonElement q = JsonParser.parseString(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            return q.isJsonObject() ? q.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void push(HttpExchange x, String account) throws IOException {
        JsonObject q = json(x);
        List<String> to = new ArrayList<>();
        if (q != null && q.has("to") && q.get("to").isJsonArray()) {
            for (JsonElement user : q.getAsJsonArray("to")) {
                to.add(user.getAsString());
            }
        }
        if (to.isEmpty() || !q.has("type")) {
            Backend.send(x, 400, "text/plain", "to and type wanted");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("msgid", server.push(account, to, q.get("type").getAsString(), text(q, "title"), text(q, "content")));
        Backend.send(x, 200, "application/json; charset=utf-8", answer.toString());
    }

    private static String text(JsonObject q, String name) {
        return q.has(name) && !q.get(name).isJsonNull() ? q.get(name).getAsString() : "";
    }

    private void upload(HttpExchange x, boolean media) throws IOException {
        byte[] file = null;
        String type = x.getRequestHeaders().getFirst("Content-Type");
        for (Backend.Part part : Backend.parts(x.getRequestBody().readAllBytes(), type)) {
            if (part.filename != null) {
                file = part.content;
                break;
            }
        }
        if (file == null) {
            Backend.send(x, 400, "text/plain", "no file part");
            return;
        }
        String id = String.valueOf(ids.incrementAndGet());
        Path stored = Files.write(files.resolve(id), file);
        String links = "http://" + x.getRequestHeaders().getFirst("Host") + "/im/files/";
        JsonObject answer = new JsonObject();
        answer.addProperty("original_link", links + "original/" + id);
        BufferedImage image = media ? ImageIO.read(stored.toFile()) : null;
        if (image != null) {
            ImageIO.write(scale(image, 480), "png", files.resolve(id + ".middle").toFile());
            ImageIO.write(scale(image, 120), "png", files.resolve(id + ".small").toFile());
            answer.addProperty("small_link", links + "small/" + id);
            answer.addProperty("measure", "image_" + image.getWidth() + "_" + image.getHeight() + "|" + file.length);
        }
        Backend.send(x, 200, "application/json; charset=utf-8", answer.toString());
    }

    private static BufferedImage scale(BufferedImage image, int max) {
        double f = Math.min(1.0, (double) max / Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(1, (int) Math.round(image.getWidth() * f));
        int h = Math.max(1, (int) Math.round(image.getHeight() * f));
        BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        return scaled;
    }
}
