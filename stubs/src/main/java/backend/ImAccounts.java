/*
 * Part of the backend stand-in's IM server (see ImServer): in-band registration and account
 * changes, the <query xmlns='jabber:iq:register'> IQs of the IM SDK's (vendor) AccountManager.
 * Accounts registered here live in memory beside the data file's, which are the employees (node
 * "<mobile_no>_<im.appkey>", password im.password, phone their mobile).
 * - Before login (the stream is not authenticated):
 *   username, password, appid and name: an account at once (node "<username>_<appid>");
 *   the same with phone: nothing yet, a 4-digit code goes to the phone by SMS (printed, and
 *   codeFor gives it) and the registration waits for it;
 *   the same with code: the waiting registration of that username is made an account.
 * - After login: name sets the nickname (kept and printed; nothing reads it back); phone asks for
 *   a code sent to that new phone; phone and code change the account's phone, where the server's
 *   SMS to the account go from then on.
 * Refusals carry the SDK's codes in the error text: 1002 the code is not the one sent, 1003 no
 * registration of that username is waiting for a code (or the username is not one the server
 * accepts), 1004 the phone is an account's already, 1005 the user exists. An appid other than
 * the data file's im.appkey is refused without a code.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ImAccounts {

    static final String REGISTER = "jabber:iq:register";
    private static final String STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

    /** phone to the code last sent to it and not used yet */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();

    private final ImServer server;
    private final SecureRandom random = new SecureRandom();
    /** node to an account registered here */
    private final Map<String, Account> registered = new HashMap<>();
    /** node to a registration waiting for its code */
    private final Map<String, Account> waiting = new HashMap<>();
    /** node to the nickname set after login (kept; no SDK call reads it back) */
    private final Map<String, String> names = new HashMap<>();
    /** node to the phone set since the start (data file accounts) */
    private final Map<String, String> phones = new HashMap<>();
    /** node to the new phone a code was sent to */
    private final Map<String, String> changing = new HashMap<>();

    private static final class Account {
        final String password;
        /** the nickname registered with; no SDK call reads it back */
        final String name;
        final String phone;

        Account(String password, String name, String phone) {
            this.password = password;
            this.name = name;
            this.phone = phone;
        }
    }

    /** A request refused with that stanza error condition and text. */
    private static final class Refused extends Exception {
        final String condition;

        Refused(String condition, String text) {
            super(text, null, false, false);
            this.condition = condition;
        }
    }

    ImAccounts(ImServer server) {
        this.server = server;
    }

    /** The code last sent to phone for an IM registration or phone change and not used yet, or null. */
    public static String codeFor(String phone) {
        return CODES.get(phone);
    }

    private String appkey() throws IOException {
        return server.appkey().toLowerCase();
    }

    /** The data file's employee of that node, or null. */
    private JsonObject employee(String node) throws IOException {
        for (JsonElement e : server.data().list("employees")) {
            JsonObject o = e.getAsJsonObject();
            if (node.equals((o.get("mobile_no").getAsString() + "_" + appkey()).toLowerCase())) {
                return o;
            }
        }
        return null;
    }

    synchronized boolean exists(String node) throws IOException {
        return registered.containsKey(node) || employee(node) != null;
    }

    /** The node if the password is the account's, else null. */
    synchronized String authenticate(String node, String password, String common) throws IOException {
        Account account = registered.get(node);
        String right = account != null ? account.password : employee(node) != null ? common : null;
        return right != null && right.equals(password) ? node : null;
    }

    /** The account's phone: set here, else registered with, else the employee's mobile; null if none. */
    synchronized String phone(String node) throws IOException {
        if (phones.containsKey(node)) {
            return phones.get(node);
        }
        Account account = registered.get(node);
        if (account != null) {
            return account.phone;
        }
        JsonObject employee = employee(node);
        return employee == null ? null : employee.get("mobile_no").getAsString();
    }

    /** The account whose phone this is, or null. */
    private String owner(String phone) throws IOException {
        for (String node : registered.keySet()) {
            if (phone.equals(phone(node))) {
                return node;
            }
        }
        for (String node : phones.keySet()) {
            if (phone.equals(phones.get(node))) {
                return node;
            }
        }
        for (JsonElement e : server.data().list("employees")) {
            String node = (e.getAsJsonObject().get("mobile_no").getAsString() + "_" + appkey()).toLowerCase();
            if (phone.equals(phone(node))) {
                return node;
            }
        }
        return null;
    }

    /** A register IQ: registration before login (session.node null), an account change after. */
    synchronized void iq(ImSession session, Stanza iq) throws IOException {
        String id = Stanza.escape(String.valueOf(iq.get("id")));
        Stanza query = iq.child("query", REGISTER);
        try {
            if (!"set".equals(iq.get("type"))) {
                throw new Refused("feature-not-implemented", null);
            }
            if (session.node == null) {
                register(values(query));
            } else {
                change(session.node, values(query));
            }
            session.send("<iq type='result' id='" + id + "'/>");
        } catch (Refused e) {
            session.send("<iq type='error' id='" + id + "'><error type='cancel'><" + e.condition + " xmlns='" + STANZAS + "'/>"
                    + (e.getMessage() == null ? "" : "<text xmlns='" + STANZAS + "'>" + Stanza.escape(e.getMessage()) + "</text>")
                    + "</error></iq>");
        }
    }

    private static Map<String, String> values(Stanza query) {
        Map<String, String> values = new HashMap<>();
        for (Stanza c : query.children) {
            values.put(c.name, c.text.toString().trim());
        }
        return values;
    }

    private void register(Map<String, String> q) throws IOException, Refused {
        String username = q.get("username");
        String password = q.get("password");
        String phone = q.get("phone");
        String code = q.get("code");
        if (username == null || password == null || password.isEmpty()) {
            throw new Refused("bad-request", null);
        }
        if (!appkey().equalsIgnoreCase(String.valueOf(q.get("appid")))) {
            throw new Refused("not-authorized", "unknown appid " + q.get("appid"));
        }
        if (!username.matches("[A-Za-z0-9][A-Za-z0-9_.\\-]{0,63}") || username.toLowerCase().endsWith("_" + appkey())) {
            throw new Refused("not-acceptable", "1003 invalid user");
        }
        String node = (username + "_" + appkey()).toLowerCase();
        if (exists(node)) {
            throw new Refused("conflict", "1005 user exists");
        }
        if (phone != null && owner(phone) != null) {
            throw new Refused("conflict", "1004 phone taken");
        }
        if (phone == null) {
            registered.put(node, new Account(password, q.get("name"), null));
            System.out.println("[im] registered " + username);
        } else if (code == null) {
            waiting.put(node, new Account(password, q.get("name"), phone));
            send(phone);
        } else {
            Account form = waiting.get(node);
            if (form == null || !form.phone.equals(phone)) {
                throw new Refused("item-not-found", "1003 invalid user");
            }
            if (!code.equals(CODES.get(phone))) {
                throw new Refused("not-acceptable", "1002 bad code");
            }
            CODES.remove(phone);
            waiting.remove(node);
            registered.put(node, new Account(password, q.containsKey("name") ? q.get("name") : form.name, phone));
            System.out.println("[im] registered " + username + " with phone " + phone);
        }
    }

    private void change(String node, Map<String, String> q) throws IOException, Refused {
        String phone = q.get("phone");
        if (q.containsKey("name") && phone == null) {
            if (q.get("name").isEmpty()) {
                throw new Refused("not-acceptable", null);
            }
            names.put(node, q.get("name"));
            System.out.println("[im] nickname of " + node + ": " + q.get("name"));
            return;
        }
        if (phone == null) {
            throw new Refused("bad-request", null);
        }
        if (owner(phone) != null) {
            throw new Refused("conflict", "1004 phone taken");
        }
        String code = q.get("code");
        if (code == null) {
            changing.put(node, phone);
            send(phone);
            return;
        }
        if (!phone.equals(changing.get(node)) || !code.equals(CODES.get(phone))) {
            throw new Refused("not-acceptable", "1002 bad code");
        }
        CODES.remove(phone);
        changing.remove(node);
        phones.put(node, phone);
    }

    /** Sends a new 4-digit code to the phone. */
    private void send(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        CODES.put(phone, code);
        SmsGateway.send(phone, "IM verification code: " + code);
    }
}
