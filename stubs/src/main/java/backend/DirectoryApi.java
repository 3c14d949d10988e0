/*
 * Part of the backend stand-in (see Backend): stands in for the directory and sign-in servlet
 * GET http://<server>:8080/contacts/User?method=..., answered from the data file.
 * Request fields the app sends as Base64(Des3(...)) are decoded with the app's own util classes;
 * directory lists go back as gzip of GBK JSON when the client asks with isCompress=1. A change to
 * the data file makes a new department or employee version; updateEmployeeVersion lists the
 * employees added, modified and deleted since the client's version. Check codes come from
 * SmsGateway; passwords set by registering are kept in memory.
 */
package backend;

import com.cmcc.jx.ict.contact.util.Base64;
import com.cmcc.jx.ict.contact.util.Des3;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

final class DirectoryApi implements HttpHandler {

    private final Data data;

    private final SmsGateway sms = new SmsGateway();

    /** mobile -> password set by regist_phone_new; overrides the data file's. */
    private final Map<String, String> passwords = new HashMap<>();

    /** company -> employees (id -> as sent) of each version; version n is index n - 1. */
    private final Map<String, List<Map<String, JsonObject>>> employeeVersions = new HashMap<>();

    private final Map<String, List<JsonArray>> departmentVersions = new HashMap<>();

    /** Answers the notices' methods of this servlet. */
    private NoticeApi notices;

    /** Answers the methods of the More tab (feedback, update check). */
    private MoreApi more;

    DirectoryApi(Data data) {
        this.data = data;
    }

    void register(Backend backend) throws IOException {
        notices = backend.notices;
        more = backend.more;
        backend.http(8080, "/contacts/User", this);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = Backend.query(exchange);
        if (notices.answers(q.get("method"))) {
            notices.handle(exchange, q);
            return;
        }
        JsonObject answer;
        synchronized (this) {
            answer = answer(q);
        }
        if (answer == null || !"1".equals(q.get("isCompress"))) {
            Backend.send(exchange, 200, "application/json;charset=UTF-8",
                    answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(answer.toString().getBytes("GBK"));
        }
        Backend.send(exchange, 200, "text/plain", out.toByteArray());
    }

    private JsonObject answer(Map<String, String> q) throws IOException {
        String method = String.valueOf(q.get("method"));
        String company = q.get("company_id");
        switch (method) {
            case "getCheckCode_new": {
                String mobile = decoded(q.get("mobile_no"));
                if (memberships(mobile).size() == 0) {
                    return result("1", "该号码不在通讯录中");
                }
                sms.issue(mobile);
                return result("0", "验证码已发送");
            }
            case "regist_phone_new": {
                String mobile = decoded(q.get("mobile_no"));
                if (!sms.check(mobile, decoded(q.get("check_code")))) {
                    return result("2", "验证码错误");
                }
                passwords.put(mobile, decoded(q.get("password")));
                return companies(mobile);
            }
            case "login_password_new": {
                String mobile = decoded(q.get("mobile_no"));
                JsonArray members = memberships(mobile);
                if (members.size() > 0 && !password(members.get(0).getAsJsonObject()).equals(decoded(q.get("password")))) {
                    return result("3", "密码错误");
                }
                return companies(mobile);
            }
            case "login":
                return companies(q.get("mobile_no"));
            case "checkVersion": {
                boolean changed = !departmentVersion(company).equals(q.get("clientDepartmentVersion"))
                        || !employeeVersion(company).equals(q.get("clientEmployeeVersion"));
                JsonObject o = new JsonObject();
                // Both flags alike: the client counts departments (2) and employees (1) to 3.
                o.addProperty("isDepartmentUpdate", String.valueOf(changed));
                o.addProperty("isEmployeeUpdate", String.valueOf(changed));
                return o;
            }
            case "getDepartmentByCompany": {
                JsonObject o = new JsonObject();
                String version = departmentVersion(company);
                o.add("departmentList", last(departmentVersions.get(company)));
                o.addProperty("departmentVersion", version);
                return o;
            }
            case "getEmplPageByCompanyId": {
                String version = employeeVersion(company);
                long start = Long.parseLong(q.get("start_id"));
                int size = Integer.parseInt(q.get("page_size"));
                JsonArray page = new JsonArray();
                for (JsonObject e : last(employeeVersions.get(company)).values()) {
                    if (Long.parseLong(e.get("id").getAsString()) > start && page.size() < size) {
                        page.add(e);
                    }
                }
                JsonObject o = new JsonObject();
                o.add("employeeList", page);
                o.addProperty("employeeVersion", version);
                return o;
            }
            case "updateEmployeeVersion":
                return updates(company, q.get("clientVersion"));
            default:
                return more.answer(method, q);
        }
    }

    private static String decoded(String field) {
        return new String(Des3.decryptMode(Base64.decode(field.toCharArray())), StandardCharsets.UTF_8);
    }

    static JsonObject result(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result_code", code);
        o.addProperty("result_msg", message);
        return o;
    }

    private JsonArray memberships(String mobile) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.list("employees")) {
            if (e.getAsJsonObject().get("mobile_no").getAsString().equals(mobile)) {
                list.add(e);
            }
        }
        return list;
    }

    private String password(JsonObject employee) {
        String own = employee.has("password") ? employee.get("password").getAsString() : "";
        return passwords.getOrDefault(employee.get("mobile_no").getAsString(), own);
    }

    /** The CompanyBean of register and login: one entry per company membership of the mobile. */
    private JsonObject companies(String mobile) throws IOException {
        JsonArray members = memberships(mobile);
        if (members.size() == 0) {
            return result("1", "该号码不在通讯录中");
        }
        JsonArray list = new JsonArray();
        for (JsonElement m : members) {
            JsonObject e = m.getAsJsonObject();
            String company = e.get("company_id").getAsString();
            JsonObject o = new JsonObject();
            o.addProperty("company_id", company);
            o.add("company_name", data.find("companies", "id", company).get("name"));
            o.addProperty("locked", "0");
            for (String key : new String[] {"department_id", "e_type", "name", "mobile_no", "email"}) {
                o.add(key, e.get(key));
            }
            o.addProperty("password", password(e));
            JsonArray visible = new JsonArray();
            for (JsonElement rule : data.list("visibility")) {
                if (rule.getAsJsonObject().get("company_id").getAsString().equals(company)) {
                    visible.add(rule);
                }
            }
            o.add("visibleList", visible);
            list.add(o);
        }
        JsonObject o = result("0", "");
        o.add("employeeList", list);
        return o;
    }

    private String departmentVersion(String company) throws IOException {
        JsonArray now = new JsonArray();
        for (JsonElement d : data.list("departments")) {
            if (d.getAsJsonObject().get("company_id").getAsString().equals(company)) {
                now.add(d);
            }
        }
        return version(departmentVersions, company, now);
    }

    private String employeeVersion(String company) throws IOException {
        Map<String, JsonObject> now = new LinkedHashMap<>();
        List<JsonObject> list = data.all("employees", "company_id", company);
        list.sort((a, b) -> Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong()));
        for (JsonObject e : list) {
            JsonObject sent = e.deepCopy();
            sent.remove("password");
            JsonObject department = data.find("departments", "id", e.get("department_id").getAsString());
            sent.addProperty("department_name", department == null ? "" : department.get("name").getAsString());
            now.put(e.get("id").getAsString(), sent);
        }
        return version(employeeVersions, company, now);
    }

    /** The number of the version whose content is now; a new number when now differs from the last. */
    private static <T> String version(Map<String, List<T>> versions, String company, T now) {
        List<T> list = versions.computeIfAbsent(company, k -> new ArrayList<>());
        if (list.isEmpty() || !last(list).equals(now)) {
            list.add(now);
        }
        return String.valueOf(list.size());
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** An updateSize that differs from the list's length (unknown version) makes the client reload all. */
    private JsonObject updates(String company, String clientVersion) throws IOException {
        String current = employeeVersion(company);
        List<Map<String, JsonObject>> list = employeeVersions.get(company);
        JsonArray updates = new JsonArray();
        int size = -1;
        if (clientVersion != null && clientVersion.matches("\\d+")
                && Integer.parseInt(clientVersion) >= 1 && Integer.parseInt(clientVersion) <= list.size()) {
            Map<String, JsonObject> old = list.get(Integer.parseInt(clientVersion) - 1);
            Map<String, JsonObject> now = last(list);
            for (Map.Entry<String, JsonObject> e : now.entrySet()) {
                if (!old.containsKey(e.getKey())) {
                    updates.add(update("A", e.getValue()));
                } else if (!old.get(e.getKey()).equals(e.getValue())) {
                    updates.add(update("M", e.getValue()));
                }
            }
            for (Map.Entry<String, JsonObject> e : old.entrySet()) {
                if (!now.containsKey(e.getKey())) {
                    updates.add(update("D", e.getValue()));
                }
            }
            size = updates.size();
        }
        JsonObject o = new JsonObject();
        o.add("updateList", updates);
        o.addProperty("updateSize", size);
        o.addProperty("returnVersion", current);
        return o;
    }

    private static JsonObject update(String action, JsonObject employee) {
        JsonObject o = new JsonObject();
        o.addProperty("actionType", action);
        o.add("employee", employee);
        return o;
    }
}
