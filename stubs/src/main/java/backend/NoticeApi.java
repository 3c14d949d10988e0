/*
 * Part of the backend stand-in (see Backend): the notices, from the data
 * file's "notices" (id, company_id, title, date, sender_id, text, read: the mobiles that have read
 * it). A notice goes to every employee of its company. The tree holds none of these addresses
 * (URLHandler names URL_NEWS and URL_NEWS_READ_LIST = "User"), so these are the smallest that fit
 * the code:
 *   /contacts/User?method=getNewsList&mobile_no=<m>     HTML page: the notices of m's companies,
 *       newest first, each a link to its page and marked 已读/未读 for m (im.notice.NewsActivity)
 *   /contacts/User?method=readNews&id=<id>&mobile_no=<m>   marks the notice read by m (the Volley
 *       request of im.notice.WebActivity); {"result_code","result_msg"}
 *   /contacts/User?method=getNewsReadList&id=<id>&page_no=<n>&page_size=<s>   the notice's
 *       recipients, ordered by employee id, page n (from 1) of s (default 100):
 *       {"result_code":"0","result_msg":"","readList":[{"name","department_name","isread"}]},
 *       isread "已读" or "未读" (im.bean.ReadListBean)
 *   /contacts/notice/view?id=<id>   HTML page of the notice (what a push opens)
 *   /contacts/notice/push?id=<id>   the text a push carries for the notice: the JSON of
 *       im.bean.NewsBean, {"content":"notice/view?id=<id>","id":"<id>"}, content being the path
 *       under /contacts/ that the app opens. Delivering it is a broadcast (see XGPushBaseReceiver).
 * The directory servlet (DirectoryApi) hands the three User methods on here. Read marks made
 * through readNews are kept in memory, added to the data file's.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NoticeApi implements HttpHandler {

    private static final String PATH = "/contacts/notice/";

    private final Data data;

    /** notice id -> mobiles marked read through readNews. */
    private final Map<String, Set<String>> readMarks = new HashMap<>();

    NoticeApi(Data data) {
        this.data = data;
    }

    void register(Backend backend) throws IOException {
        backend.http(8080, PATH, this);
    }

    /** Whether the directory servlet's method is one of the notices'. */
    boolean answers(String method) {
        return "getNewsList".equals(method) || "readNews".equals(method) || "getNewsReadList".equals(method);
    }

    /** A /contacts/User request whose method answers() accepts. */
    void handle(HttpExchange exchange, Map<String, String> q) throws IOException {
        switch (q.get("method")) {
            case "getNewsList":
                Backend.send(exchange, 200, "text/html; charset=UTF-8", list(String.valueOf(q.get("mobile_no"))));
                break;
            case "readNews": {
                JsonObject notice = notice(q.get("id"));
                String mobile = q.get("mobile_no");
                JsonObject o;
                if (notice == null) {
                    o = DirectoryApi.result("1", "通知不存在");
                } else if (mobile == null || recipient(notice, mobile) == null) {
                    o = DirectoryApi.result("2", "不是该通知的接收人");
                } else {
                    synchronized (readMarks) {
                        readMarks.computeIfAbsent(q.get("id"), k -> new HashSet<>()).add(mobile);
                    }
                    o = DirectoryApi.result("0", "");
                }
                Backend.send(exchange, 200, "application/json;charset=UTF-8", o.toString());
                break;
            }
            default:
                Backend.send(exchange, 200, "application/json;charset=UTF-8", readList(q).toString());
                break;
        }
    }

    /** The pages under /contacts/notice/. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = Backend.query(exchange);
        String page = exchange.getRequestURI().getPath().substring(PATH.length());
        JsonObject notice = notice(q.get("id"));
        if (notice == null) {
            Backend.send(exchange, 404, "text/plain; charset=UTF-8", "no notice " + q.get("id"));
        } else if (page.equals("view")) {
            Backend.send(exchange, 200, "text/html; charset=UTF-8", view(notice));
        } else if (page.equals("push")) {
            JsonObject bean = new JsonObject();
            bean.addProperty("content", "notice/view?id=" + notice.get("id").getAsString());
            bean.add("id", notice.get("id"));
            Backend.send(exchange, 200, "application/json;charset=UTF-8", bean.toString());
        } else {
            Backend.send(exchange, 404, "text/plain; charset=UTF-8", "no page " + page);
        }
    }

    private JsonObject readList(Map<String, String> q) throws IOException {
        JsonObject notice = notice(q.get("id"));
        if (notice == null) {
            return DirectoryApi.result("1", "通知不存在");
        }
        int size = Integer.parseInt(q.getOrDefault("page_size", "100"));
        int page = Integer.parseInt(q.getOrDefault("page_no", "1"));
        List<JsonObject> recipients = recipients(notice);
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < recipients.size() && rows.size() < size; i++) {
            JsonObject e = recipients.get(i);
            JsonObject department = data.find("departments", "id", e.get("department_id").getAsString());
            JsonObject row = new JsonObject();
            row.add("name", e.get("name"));
            row.addProperty("department_name", department == null ? "" : department.get("name").getAsString());
            row.addProperty("isread", isRead(notice, e.get("mobile_no").getAsString()) ? "已读" : "未读");
            rows.add(row);
        }
        JsonObject o = DirectoryApi.result("0", "");
        o.add("readList", rows);
        return o;
    }

    private String list(String mobile) throws IOException {
        List<JsonObject> notices = new ArrayList<>();
        for (JsonElement n : data.list("notices") == null ? new JsonArray() : data.list("notices")) {
            if (recipient(n.getAsJsonObject(), mobile) != null) {
                notices.add(n.getAsJsonObject());
            }
        }
        notices.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
        StringBuilder html = new StringBuilder(head("通知公告"));
        if (notices.isEmpty()) {
            html.append("<p>暂无通知</p>\n");
        }
        html.append("<ul>\n");
        for (JsonObject n : notices) {
            html.append("<li><a href=\"").append(PATH).append("view?id=").append(text(n, "id")).append("\">")
                    .append(escape(text(n, "title"))).append("</a> <span>").append(escape(text(n, "date")))
                    .append("</span> <b>").append(isRead(n, mobile) ? "已读" : "未读").append("</b></li>\n");
        }
        return html.append("</ul>\n</body></html>\n").toString();
    }

    private String view(JsonObject notice) throws IOException {
        JsonObject sender = data.find("employees", "id", text(notice, "sender_id"));
        StringBuilder html = new StringBuilder(head(text(notice, "title")));
        html.append("<h1>").append(escape(text(notice, "title"))).append("</h1>\n<p>")
                .append(escape(sender == null ? "" : sender.get("name").getAsString())).append(' ')
                .append(escape(text(notice, "date"))).append("</p>\n");
        for (String paragraph : text(notice, "text").split("\n")) {
            html.append("<p>").append(escape(paragraph)).append("</p>\n");
        }
        return html.append("</body></html>\n").toString();
    }

    private JsonObject notice(String id) throws IOException {
        return id == null || data.list("notices") == null ? null : data.find("notices", "id", id);
    }

    /** The notice's company's employees, by id. */
    private List<JsonObject> recipients(JsonObject notice) throws IOException {
        List<JsonObject> list = data.all("employees", "company_id", text(notice, "company_id"));
        list.sort((a, b) -> Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong()));
        return list;
    }

    private JsonObject recipient(JsonObject notice, String mobile) throws IOException {
        for (JsonObject e : recipients(notice)) {
            if (e.get("mobile_no").getAsString().equals(mobile)) {
                return e;
            }
        }
        return null;
    }

    private boolean isRead(JsonObject notice, String mobile) {
        if (notice.has("read")) {
            for (JsonElement m : notice.getAsJsonArray("read")) {
                if (m.getAsString().equals(mobile)) {
                    return true;
                }
            }
        }
        synchronized (readMarks) {
            return readMarks.getOrDefault(text(notice, "id"), Set.of()).contains(mobile);
        }
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static String head(String title) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + escape(title) + "</title></head><body>\n";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
