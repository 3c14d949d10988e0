/*
 * Part of the backend stand-in's IM server (see ImServer): the message history it answers from
 * the messages it routed, and the read acknowledgements it passed on. One-to-one messages with a
 * body are kept per pair of accounts, room messages (notices of members, names and so on
 * included) per room, each as the XML the recipients got, in routing (guid) order.
 * The IM HTTP side (ImHttp) asks with the SDK's JSON (HistoryMessageManager):
 *   chat  {"from":<node>, "to":<node>, ...}, group {"from":<node>, "group":<room id>_<appkey>, ...},
 *   with "limit" (> 0), optional "begin"/"end" guids, "direction" "1" (inverse: from begin back
 *   to older messages, newest first) or "0" (from begin on to newer ones, oldest first), and
 *   "includebegin" "1" to take the message of guid begin too; "end" bounds the other side,
 *   inclusive. The answer is a JSON array of message XML strings, [] when there are no more.
 *   ack   {"from":<node>[, "to":<node>]}: {<user name>: the highest guid of from's messages to
 *   that user which the user has acknowledged as read}.
 * Unknown users give 404, a room the asker is not in 403, a bad query 400.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ImHistory {

    private final ImServer server;
    /** conversation (two nodes, or a room JID) to its messages in guid order */
    private final Map<String, List<Entry>> conversations = new HashMap<>();
    /** sender node to reader node to the highest guid read */
    private final Map<String, Map<String, Long>> read = new HashMap<>();

    private static final class Entry {
        final long guid;
        final String sender;
        final String xml;

        Entry(long guid, String sender, String xml) {
            this.guid = guid;
            this.sender = sender;
            this.xml = xml;
        }
    }

    /** An HTTP answer: status and JSON. */
    static final class Answer {
        final int status;
        final JsonElement json;

        Answer(int status, JsonElement json) {
            this.status = status;
            this.json = json;
        }
    }

    ImHistory(ImServer server) {
        this.server = server;
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + " " + b : b + " " + a;
    }

    /** A routed one-to-one message (with its guid stamped). */
    synchronized void chat(String from, String to, Stanza message) {
        add(pair(from, to), from, message);
    }

    /** A routed room message or notice (with its guid stamped). */
    synchronized void room(String room, Stanza message) {
        add(room, null, message);
    }

    private void add(String conversation, String sender, Stanza message) {
        conversations.computeIfAbsent(conversation, c -> new ArrayList<>())
                .add(new Entry(Long.parseLong(message.get("guid")), sender, message.toXml()));
    }

    /** reader says it has read sender's message of that guid; kept if it is one sender sent reader. */
    synchronized void read(String reader, String sender, long guid) {
        for (Entry e : conversations.getOrDefault(pair(reader, sender), new ArrayList<>())) {
            if (e.guid == guid && sender.equals(e.sender)) {
                read.computeIfAbsent(sender, s -> new HashMap<>()).merge(reader, guid, Math::max);
                return;
            }
        }
    }

    /** Answers a history query of that kind (chat, group, ack). Called under the server's lock. */
    synchronized Answer answer(String kind, JsonObject q) throws IOException {
        String from = string(q, "from");
        if (from == null) {
            return new Answer(400, error("no from"));
        }
        from = from.toLowerCase();
        if (!server.isAccount(from)) {
            return new Answer(404, error("no user " + from));
        }
        String conversation;
        if (kind.equals("ack")) {
            return acks(from, string(q, "to"));
        } else if (kind.equals("chat")) {
            String to = string(q, "to");
            if (to == null || !server.isAccount(to.toLowerCase())) {
                return new Answer(404, error("no user " + to));
            }
            conversation = pair(from, to.toLowerCase());
        } else if (kind.equals("group")) {
            String group = string(q, "group");
            if (group == null) {
                return new Answer(400, error("no group"));
            }
            String suffix = "_" + server.appkey().toLowerCase();
            group = group.toLowerCase();
            conversation = (group.endsWith(suffix) ? group.substring(0, group.length() - suffix.length()) : group)
                    + "@conference." + server.service();
            Boolean member = server.rooms().member(conversation, from);
            if (member == null && !conversations.containsKey(conversation)) {
                return new Answer(404, error("no group " + group));
            }
            if (member == null || !member) {
                return new Answer(403, error("not in " + group));
            }
        } else {
            return new Answer(404, error("no " + kind));
        }
        long limit = number(q, "limit");
        if (limit <= 0) {
            return new Answer(400, error("limit"));
        }
        long begin = number(q, "begin");
        long end = number(q, "end");
        boolean inverse = "1".equals(string(q, "direction"));
        boolean include = "1".equals(string(q, "includebegin"));
        List<Entry> all = new ArrayList<>(conversations.getOrDefault(conversation, new ArrayList<>()));
        JsonArray messages = new JsonArray();
        for (int i = 0; i < all.size() && messages.size() < limit; i++) {
            Entry e = all.get(inverse ? all.size() - 1 - i : i);
            boolean afterBegin = begin <= 0 || (inverse ? e.guid < begin : e.guid > begin) || include && e.guid == begin;
            boolean beforeEnd = end <= 0 || (inverse ? e.guid >= end : e.guid <= end);
            if (afterBegin && beforeEnd) {
                messages.add(e.xml);
            }
        }
        return new Answer(200, messages);
    }

    private Answer acks(String from, String to) throws IOException {
        if (to != null && !server.isAccount(to.toLowerCase())) {
            return new Answer(404, error("no user " + to));
        }
        String suffix = "_" + server.appkey().toLowerCase();
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, Long> r : new LinkedHashMap<>(read.getOrDefault(from, new HashMap<>())).entrySet()) {
            if (to == null || r.getKey().equals(to.toLowerCase())) {
                String user = r.getKey().endsWith(suffix) ? r.getKey().substring(0, r.getKey().length() - suffix.length()) : r.getKey();
                answer.addProperty(user, r.getValue());
            }
        }
        return new Answer(200, answer);
    }

    private static String string(JsonObject q, String name) {
        return q.has(name) && !q.get(name).isJsonNull() ? q.get(name).getAsString() : null;
    }

    private static long number(JsonObject q, String name) {
        try {
            return q.has(name) ? q.get(name).getAsLong() : 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static JsonObject error(String text) {
        JsonObject error = new JsonObject();
        error.addProperty("error", text);
        return error;
    }
}
