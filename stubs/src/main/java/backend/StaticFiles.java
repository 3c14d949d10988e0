/*
 * Part of the backend stand-in (see Backend): serves the files of one folder under stubs/data
 * (-Dbackend.files=<folder> names another root), as the servers' upload and download folders do,
 * and counts how often each was fetched. Every answer carries the file's exact Content-Length.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class StaticFiles implements HttpHandler {

    private final String path;

    private final File dir;

    private final Map<String, Integer> fetched = new ConcurrentHashMap<>();

    /** Serves folder (relative to the data root) under the URL path, which ends with '/'. */
    StaticFiles(String path, String folder) {
        this.path = path;
        this.dir = new File(System.getProperty("backend.files", "stubs/data"), folder);
    }

    void register(Backend backend, int port) throws IOException {
        backend.http(port, path, this);
    }

    /** The file at name (relative to the folder), or null when there is none inside it. */
    File file(String name) throws IOException {
        File f = new File(dir, name);
        boolean inside = f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        return inside && f.isFile() ? f : null;
    }

    int fetched(String name) {
        return fetched.getOrDefault(name, 0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(path.length());
        File f = file(name);
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html;charset=UTF-8" : "application/octet-stream";
        Backend.send(exchange, 200, type, f == null ? null : Files.readAllBytes(f.toPath()));
        if (f != null) {
            fetched.merge(name, 1, Integer::sum);
        }
    }
}
