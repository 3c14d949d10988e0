/*
 * Part of the backend stand-in (see Backend): the IM server, XMPP-style stanzas on TCP
 * (127.0.0.1, -Dbackend.im.port, default 5222, 0 for any free port). Accounts are the employees of
 * the data file: the node is "<mobile_no>_<im.appkey>" in lower case, the password im.password, the
 * service name im.service. It routes chat messages between accounts, stamping each with a guid and
 * a timestamp; a message stays kept for its recipient until the recipient's client acknowledges it
 * (<received xmlns='urn:cmcc:xmpp:receipts' id='...'/> to the service) and is written to the
 * recipient's stream once the client has sent its initial presence. A sender that asked for
 * receipts (the urn:cmcc:xmpp:receipts IQ) gets <received xmlns='urn:xmpp:receipts' id guid
 * receiptType='arrive'/> for each message that asks for one. A second login of an account ends
 * the older stream with a conflict stream error. Stanzas to conference.<service> and its rooms go
 * to ImRooms.
 * - Registration and account changes (jabber:iq:register) are ImAccounts'; accounts registered
 *   there log in with their own password.
 * - A message to the service with an XEP-0033 address list goes, as one message with one guid, to
 *   each bcc address (the list taken off); the sender gets one receipt. Contacts get the
 *   Instruction of a nickname or phone change this way.
 * - A message with <x xmlns='jabber:x:messageBizExtention'><biz>sms</biz></x> is not routed: its
 *   body goes by SMS (SmsGateway) to the recipient's phone (the account's, else a user name that
 *   is a mobile number); the sender gets the receipt.
 * - A body-less message carrying <received xmlns='urn:xmpp:receipts' guid receiptType='readed'/>
 *   (a read ack) is routed like any other and noted in the history's read acks.
 * - Every routed one-to-one message with a body goes to the history (ImHistory).
 * - When a user comes online with more than PULL_OVER kept messages from one sender, only the
 *   newest of them is written, with <x xmlns='cmcc:offline:pushpull:count'><count>n</count></x>;
 *   the client pulls the others from the history.
 * - push sends a system message from <account>@pubacct.<service> (ImHttp's /im/pubacct/).
 */
package backend;

import com.google.gson.JsonObject;

import javax.xml.stream.XMLStreamException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class ImServer implements Runnable {

    private static final String RECEIPTS = "urn:xmpp:receipts";
    private static final String CMCC_RECEIPTS = "urn:cmcc:xmpp:receipts";
    private static final String ADDRESS = "http://jabber.org/protocol/address";
    private static final String BIZ = "jabber:x:messageBizExtention";
    private static final String PULL = "cmcc:offline:pushpull:count";
    /** more kept messages than this from one sender are pulled, not written */
    static final int PULL_OVER = 10;

    private final Data data;
    private final ServerSocket socket;
    private final AtomicLong guids = new AtomicLong(System.currentTimeMillis());
    /** node to its bound stream */
    private final Map<String, ImSession> sessions = new HashMap<>();
    /** node to the messages kept for it */
    private final Map<String, List<Stanza>> kept = new HashMap<>();
    private final ImRooms rooms = new ImRooms(this);
    private final ImAccounts accounts = new ImAccounts(this);
    private final ImHistory history = new ImHistory(this);

    ImServer(Data data, int port) throws IOException {
        this.data = data;
        this.socket = new ServerSocket(port, 50, InetAddress.getByName(Backend.HOST));
        Thread accept = new Thread(this, "im accept");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    public void run() {
        while (true) {
            try {
                Socket client = socket.accept();
                Thread session = new Thread(new ImSession(this, client), "im session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    Data data() {
        return data;
    }

    ImRooms rooms() {
        return rooms;
    }

    ImAccounts accounts() {
        return accounts;
    }

    ImHistory history() {
        return history;
    }

    private JsonObject im() throws IOException {
        return data.root().getAsJsonObject("im");
    }

    String service() throws IOException {
        return im().get("service").getAsString();
    }

    String appkey() throws IOException {
        return im().get("appkey").getAsString();
    }

    /** The node if it is an account's and the password is right, else null. */
    String authenticate(String node, String password) throws IOException {
        return accounts.authenticate(node, password, im().get("password").getAsString());
    }

    boolean isAccount(String node) throws IOException {
        return accounts.exists(node);
    }

    synchronized void bind(ImSession session) {
        ImSession older = sessions.put(session.node, session);
        if (older != null) {
            older.conflict();
        }
    }

    synchronized void unbind(ImSession session) {
        if (session.jid != null && sessions.remove(session.node, session) && session.available) {
            session.available = false;
        }
    }

    synchronized void message(ImSession from, Stanza message) throws IOException {
        String to = message.get("to");
        String id = message.get("id");
        if (rooms.serves(to)) {
            rooms.message(from, message);
            return;
        }
        if (to == null || to.equals(service())) {
            Stanza ack = message.child("received", CMCC_RECEIPTS);
            if (ack != null) {
                List<Stanza> mine = kept.get(from.node);
                if (mine != null) {
                    mine.removeIf(m -> ack.get("id").equals(m.get("id")));
                }
            } else if (message.child("addresses", ADDRESS) != null) {
                multicast(from, message);
            } else {
                error(from, message, "feature-not-implemented", "");
            }
            return;
        }
        String node = to.split("@")[0];
        boolean sms = sms(message);
        if (!to.split("/")[0].equals(node + "@" + service()) || !(sms ? phone(node) != null : isAccount(node))) {
            error(from, message, to.contains("@" + service()) ? "recipient-unavailable" : "feature-not-implemented",
                    "<received xmlns='" + RECEIPTS + "' id='" + Stanza.escape(String.valueOf(id)) + "'/>");
            return;
        }
        message.attributes.put("from", from.jid);
        long guid = stamp(message);
        route(from, node, message, sms);
        receipt(from, message, guid);
    }

    /** Delivers a stamped message to one recipient: by SMS, or kept and noted in the history. */
    private void route(ImSession from, String node, Stanza message, boolean sms) throws IOException {
        if (sms) {
            SmsGateway.send(phone(node), String.valueOf(message.child("body", "jabber:client").text));
            return;
        }
        keep(node, message);
        if (message.child("body", "jabber:client") != null) {
            history.chat(from.node, node, message);
        }
        Stanza read = message.child("received", RECEIPTS);
        if (read != null && String.valueOf(read.get("receiptType")).contains("readed")) {
            try {
                history.read(from.node, node, Long.parseLong(String.valueOf(read.get("guid"))));
            } catch (NumberFormatException e) {
                // not a guid of this server: passed on, not noted
            }
        }
    }

    /** The sender's receipt for a message that asked for one. */
    private void receipt(ImSession from, Stanza message, long guid) throws IOException {
        if (from.receipts && message.child("request", RECEIPTS) != null) {
            from.send("<message to='" + Stanza.escape(from.jid) + "' from='" + service() + "'><received xmlns='" + RECEIPTS
                    + "' id='" + Stanza.escape(String.valueOf(message.get("id"))) + "' guid='" + guid + "' receiptType='arrive'/></message>");
        }
    }

    private static boolean sms(Stanza message) {
        Stanza biz = message.child("x", BIZ);
        Stanza kind = biz == null ? null : biz.child("biz", BIZ);
        return kind != null && kind.text.toString().trim().equals("sms") && message.child("body", "jabber:client") != null;
    }

    /** Where an SMS to the user of that node goes: the account's phone, else the user name if it is a mobile number. */
    private String phone(String node) throws IOException {
        String phone = isAccount(node) ? accounts.phone(node) : null;
        String suffix = "_" + appkey().toLowerCase();
        String user = node.endsWith(suffix) ? node.substring(0, node.length() - suffix.length()) : node;
        return phone != null ? phone : user.matches("1\\d{10}") ? user : null;
    }

    /** A message to the service with an address list: one guid, one copy per bcc address, one receipt. */
    private void multicast(ImSession from, Stanza message) throws IOException {
        Stanza addresses = message.child("addresses", ADDRESS);
        message.children.remove(addresses);
        boolean sms = sms(message);
        List<String> nodes = new ArrayList<>();
        for (Stanza address : addresses.children) {
            String jid = String.valueOf(address.get("jid")).split("/")[0].toLowerCase();
            String node = jid.split("@")[0];
            if (address.name.equals("address") && "bcc".equals(address.get("type")) && jid.equals(node + "@" + service())
                    && (sms ? phone(node) != null : isAccount(node)) && !nodes.contains(node)) {
                nodes.add(node);
            }
        }
        if (nodes.isEmpty()) {
            error(from, message, "recipient-unavailable",
                    "<received xmlns='" + RECEIPTS + "' id='" + Stanza.escape(String.valueOf(message.get("id"))) + "'/>");
            return;
        }
        message.attributes.put("from", from.jid);
        long guid = stamp(message);
        for (String node : nodes) {
            Stanza copy = copy(message);
            copy.attributes.put("to", node + "@" + service());
            route(from, node, copy, sms);
        }
        receipt(from, message, guid);
    }

    private static Stanza copy(Stanza stanza) throws IOException {
        try {
            return Stanza.parse(stanza.toXml());
        } catch (XMLStreamException e) {
            throw new IOException(e);
        }
    }

    /** Sends a system message from account@pubacct.<service> to each user (user names) that has an account; returns its msgid. */
    synchronized String push(String account, List<String> users, String type, String title, String content) throws IOException {
        String msgid = "push" + nextGuid();
        String inner = "DEVELOPER_CENTER_PUSH".equals(type)
                ? "<push><title>" + Stanza.escape(title) + "</title><content>" + Stanza.escape(content) + "</content></push>"
                : content;
        String body = "<msg><msgbiztype>" + Stanza.escape(type) + "</msgbiztype><msgid>" + msgid + "</msgid><msg_content>"
                + Stanza.escape(inner) + "</msg_content></msg>";
        for (String user : users) {
            String node = (user + "_" + appkey()).toLowerCase();
            if (isAccount(node)) {
                Stanza message;
                try {
                    message = Stanza.parse("<message type='chat' id='" + msgid + "' from='" + Stanza.escape(account + "@pubacct." + service())
                            + "' to='" + Stanza.escape(node + "@" + service()) + "'><body>" + Stanza.escape(body) + "</body></message>");
                } catch (XMLStreamException e) {
                    throw new IOException(e);
                }
                stamp(message);
                keep(node, message);
            }
        }
        return msgid;
    }

    /** A history query of that kind (chat, group, ack), answered from the messages routed so far. */
    synchronized ImHistory.Answer history(String kind, JsonObject query) throws IOException {
        return history.answer(kind, query);
    }

    /** Gives a routed message its guid and timestamp; returns the guid. */
    long stamp(Stanza message) {
        long guid = nextGuid();
        message.attributes.put("guid", String.valueOf(guid));
        message.attributes.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return guid;
    }

    long nextGuid() {
        return guids.incrementAndGet();
    }

    /** Keeps a message for the account until its client acknowledges it; written at once if the account is online. */
    void keep(String node, Stanza message) {
        kept.computeIfAbsent(node, n -> new ArrayList<>()).add(message);
        ImSession target = sessions.get(node);
        if (target != null && target.available) {
            target.deliver(message);
        }
    }

    /** Answers a stanza with an error of that condition, carrying extra. */
    void error(ImSession to, Stanza stanza, String condition, String extra) throws IOException {
        to.send("<" + stanza.name + " type='error' id='" + Stanza.escape(String.valueOf(stanza.get("id"))) + "' to='"
                + Stanza.escape(to.jid) + "' from='" + Stanza.escape(String.valueOf(stanza.get("to") == null ? service() : stanza.get("to")))
                + "'>" + extra + "<error type='cancel'><" + condition
                + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></" + stanza.name + ">");
    }

    /** A room's presence goes to ImRooms; the client's own (no to) makes it available or not. */
    synchronized void presence(ImSession from, Stanza presence) throws IOException {
        String to = presence.get("to");
        if (rooms.serves(to)) {
            rooms.presence(from, presence);
            return;
        }
        if (to == null) {
            from.available = !"unavailable".equals(presence.get("type"));
            if (from.available) {
                pull(from.node);
                for (Stanza m : kept.getOrDefault(from.node, new ArrayList<>())) {
                    from.deliver(m);
                }
            }
        }
    }

    /**
     * Replaces the kept one-to-one messages of each sender who has more than PULL_OVER of them
     * with a copy of the newest carrying their count; the others stay in the history.
     */
    private void pull(String node) throws IOException {
        List<Stanza> mine = kept.get(node);
        if (mine == null) {
            return;
        }
        Map<String, List<Stanza>> bySender = new LinkedHashMap<>();
        for (Stanza m : mine) {
            String sender = String.valueOf(m.get("from")).split("/")[0];
            if ("chat".equals(m.get("type")) && m.child("body", "jabber:client") != null && sender.endsWith("@" + service())) {
                bySender.computeIfAbsent(sender, s -> new ArrayList<>()).add(m);
            }
        }
        for (List<Stanza> messages : bySender.values()) {
            if (messages.size() > PULL_OVER) {
                Stanza newest = messages.get(messages.size() - 1);
                Stanza notice = copy(newest);
                try {
                    notice.children.add(Stanza.parse("<x xmlns='" + PULL + "'><count>" + messages.size() + "</count></x>"));
                } catch (XMLStreamException e) {
                    throw new IOException(e);
                }
                mine.set(mine.indexOf(newest), notice);
                mine.removeAll(messages);
            }
        }
    }

    synchronized void iq(ImSession from, Stanza iq) throws IOException {
        String type = iq.get("type");
        String id = Stanza.escape(String.valueOf(iq.get("id")));
        if (rooms.serves(iq.get("to"))) {
            rooms.iq(from, iq);
            return;
        }
        if ("result".equals(type) || "error".equals(type)) {
            return;
        }
        if (iq.child("query", ImAccounts.REGISTER) != null) {
            accounts.iq(from, iq);
        } else if ("set".equals(type) && iq.child("request", CMCC_RECEIPTS) != null) {
            from.receipts = true;
            from.send("<iq type='result' id='" + id + "'/>");
        } else {
            error(from, iq, "feature-not-implemented", "");
        }
    }
}
