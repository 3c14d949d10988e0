/*
 * Part of the backend stand-in (see Backend): the crash-log upload,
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class FileImportServlet implements HttpHandler {

    public static final int PORT = 8081;

    private static final String PATH = "/interface/FileImportServlet";

    private static final String TEXT = "text/plain; charset=UTF-8";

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
                    Backend.send(exchange, 200, TEXT, u.text);
                    return;
                }
            }
            Backend.send(exchange, name == null ? 200 : 404, TEXT, name == null ? list.toString() : "no log " + name);
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            Backend.send(exchange, 405, TEXT, "POST a multipart/form-data body");
            return;
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!type.toLowerCase().startsWith("multipart/form-data") || !type.contains("boundary=")) {
            Backend.send(exchange, 200, TEXT, "fail: not multipart/form-data");
            return;
        }
        int stored = 0;
        for (Backend.Part part : Backend.parts(read(exchange.getRequestBody()), type)) {
            String name = part.filename == null ? "" : new File(part.filename.replace('\\', '/')).getName();
            if (!name.isEmpty() && part.content.length > 0) {
                store(name, part.content);
                stored++;
            }
        }
        Backend.send(exchange, 200, TEXT, stored > 0 ? "success" : "fail: no file in the request");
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

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
