/*
 * Stand-in for the servers the app talks to (directory/auth API, app centre, crash-log upload,
 * notice pages, telemetry, IM server, mail). Not the real backend: one plain-JVM program that
 * serves, on 127.0.0.1, answers computed from its data file (stubs/data/directory.json) and
 * from what it was sent. Backend.start() starts it once per JVM: README's start command and the
 * tests do so (Drive.backend()) unless something already listens on 127.0.0.1:8080.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {

    public static final String HOST = "127.0.0.1";

    private static Backend running;

    public final Data data;

    /** The notices: their pages, and the /contacts/User methods the directory servlet hands on. */
    public final NoticeApi notices;

    /** The More tab's /contacts/User methods, which the directory servlet hands on. */
    final MoreApi more;

    private final Map<Integer, HttpServer> servers = new TreeMap<>();

    /** The IM server: TCP on -Dbackend.im.port (default 5222, 0 for any free port), HTTP on ImHttp.PORT. */
    private ImServer im;

    private Backend(Data data) {
        this.data = data;
        this.notices = new NoticeApi(data);
        this.more = new MoreApi(data);
    }

    /** Starts every part once per JVM; later calls return the running one. */
    public static synchronized Backend start() throws IOException {
        if (running == null) {
            Backend b = new Backend(Data.load());
            b.startParts();
            running = b;
        }
        return running;
    }

    private void startParts() throws IOException {
        new DirectoryApi(data).register(this);
        im = new ImServer(data, Integer.getInteger("backend.im.port", 5222));
        http(ImHttp.PORT, "/im/", new ImHttp(im));
        notices.register(this);
        new AppCentre(data).register(this);
        more.register(this);
        new FileImportServlet().register(this);
        new TraceProbeService(data).register(this);
        new MailServers(data).start();
        for (HttpServer s : servers.values()) {
            s.start();
        }
    }

    /** Serves path on an HTTP port of 127.0.0.1, opening the port on first use. */
    HttpServer http(int port, String path, HttpHandler handler) throws IOException {
        HttpServer s = servers.get(port);
        if (s == null) {
            s = HttpServer.create(new InetSocketAddress(HOST, port), 50);
            s.setExecutor(Executors.newCachedThreadPool());
            servers.put(port, s);
        }
        s.createContext(path, handler);
        return s;
    }

    /** The query of a request, each value URL-decoded once. */
    static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    /** Answers status with body as type and its exact length, or 404 with no body when body is null. */
    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /** Answers status with text in UTF-8 as type. */
    static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    /** A part of a multipart body: the filename its headers give (null when they give none), its content. */
    static final class Part {
        final String filename;
        final byte[] content;

        Part(String filename, byte[] content) {
            this.filename = filename;
            this.content = content;
        }
    }

    /** The parts of a multipart body, split at the boundary that contentType names; none when it names none. */
    static List<Part> parts(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(contentType));
        if (!boundary.find()) {
            return parts;
        }
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0) {
                break;
            }
            if (headersEnd < next) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
                parts.add(new Part(file.find() ? file.group(1) : null, content));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = from; i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (in[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in on " + HOST + ", ports " + running.servers.keySet());
        Thread.currentThread().join();
    }
}
