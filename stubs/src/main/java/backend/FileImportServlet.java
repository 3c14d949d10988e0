/*
 * Part of the backend stand-in (see Backend): the crash-log upload (gaps/app.md 3 C),
 *   POST http://<server>:8081/interface/FileImportServlet   multipart/form-data
 * as ContactCrashHandler sends it through the app's Volley MultipartRequest: one file part (field
 * name "") holding crash_<mobile>_<yyyy_MM_dd_HH_mm>.log. Every file part with a name and content
 * is stored, under that name, in -Dbackend.crashlogs (default target/crash-logs; a name already
 * there gets "-1", "-2", ... before its extension), and the answer is "success"; a request with no
 * such part gets "fail: ..." (the app then tries again). GET lists the stored logs, one
 * "name size" a line; GET ?name=<stored name> gives one.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileImportServlet implements HttpHandler {

    public static final int PORT = 8081;

    private static final String PATH = "/interface/FileImportServlet";

    /** A log as it was stored: the file it was stored in, its text. */
    private static final class Upload {
        final File file;
        final String text;

        Upload(File file, String text) {
            this.file = file;
            this.text = text;
        }
    }

    private static final List<Upload> UPLOADS = new ArrayList<>();

    private final File dir = new File(System.getProperty("backend.crashlogs", "target/crash-logs"));

    void register(Backend backend) throws IOException {
        backend.http(PORT, PATH, this);
    }

    /** The logs stored since the stand-in started, oldest first. */
    private static List<Upload> uploads() {
        synchronized (UPLOADS) {
            return new ArrayList<>(UPLOADS);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            String raw = exchange.getRequestURI().getRawQuery();
            String name = raw != null && raw.startsWith("name=") ? URLDecoder.decode(raw.substring(5), "UTF-8") : null;
            StringBuilder list = new StringBuilder();
            for (Upload u : uploads()) {
                if (name == null) {
                    list.append(u.file.getName()).append(' ').append(u.file.length()).append('\n');
                } else if (u.file.getName().equals(name)) {
                    send(exchange, 200, u.text);
                    return;
                }
            }
            send(exchange, name == null ? 200 : 404, name == null ? list.toString() : "no log " + name);
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "POST a multipart/form-data body");
            return;
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!type.toLowerCase().startsWith("multipart/form-data") || !boundary.find()) {
            send(exchange, 200, "fail: not multipart/form-data");
            return;
        }
        byte[] body = read(exchange.getRequestBody());
        int stored = 0;
        for (byte[] part : parts(body, ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1))) {
            int end = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (end < 0) {
                continue;
            }
            String head = new String(part, 0, end, StandardCharsets.UTF_8);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            byte[] content = Arrays.copyOfRange(part, end + 4, part.length);
            String name = file.find() ? new File(file.group(1).replace('\\', '/')).getName() : "";
            if (!name.isEmpty() && content.length > 0) {
                store(name, content);
                stored++;
            }
        }
        send(exchange, 200, stored > 0 ? "success" : "fail: no file in the request");
    }

    private void store(String name, byte[] content) throws IOException {
        synchronized (UPLOADS) {
            dir.mkdirs();
            int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
            File file = new File(dir, name);
            for (int n = 1; file.exists(); n++) {
                file = new File(dir, name.substring(0, dot) + "-" + n + name.substring(dot));
            }
            Files.write(file.toPath(), content);
            UPLOADS.add(new Upload(file, new String(content, StandardCharsets.UTF_8)));
            System.out.println("[crash-log] stored " + file.getPath() + " (" + content.length + " bytes)");
        }
    }

    /** The parts between the boundary lines, each without its closing CRLF. */
    private static List<byte[]> parts(byte[] body, byte[] boundary) {
        List<byte[]> parts = new ArrayList<>();
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, boundary, start);
            if (next < 0) {
                break;
            }
            parts.add(Arrays.copyOfRange(body, start, Math.max(start, next - 2)));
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

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
