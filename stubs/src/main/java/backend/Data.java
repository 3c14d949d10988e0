/*
 * Part of the backend stand-in (see Backend): its data file, read again whenever it changes on
 * disk. -Dbackend.data=<path> names another file.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class Data {

    private final File file;

    private long modified = -1;

    private JsonObject root;

    private Data(File file) {
        this.file = file;
    }

    static Data load() throws IOException {
        Data d = new Data(new File(System.getProperty("backend.data", "stubs/data/directory.json")));
        d.root();
        return d;
    }

    /** The whole file, re-read when its time stamp has moved. */
    public synchronized JsonObject root() throws IOException {
        if (file.lastModified() != modified) {
            root = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            modified = file.lastModified();
        }
        return root;
    }

    public JsonArray list(String name) throws IOException {
        return root().getAsJsonArray(name);
    }

    /** The entries of list whose key equals value, in the file's order. */
    public List<JsonObject> all(String list, String key, String value) throws IOException {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                out.add(o);
            }
        }
        return out;
    }

    /** The first entry of list whose key equals value, or null. */
    public JsonObject find(String list, String key, String value) throws IOException {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }
}
