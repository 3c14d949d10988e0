/*
 * Part of the backend stand-in (see Backend): the IM server, XMPP-style stanzas on TCP
 * (127.0.0.1, -Dbackend.im.port, default 5222, 0 for any free port). Accounts are the employees of
 * the data file: the node is "<mobile_no>_<im.appkey>" in lower case, the password im.password, the
 * service name im.service. It routes chat messages between accounts, stamping each with a guid and
 * a timestamp; a message stays kept for its recipient until the recipient's client acknowledges it
 * (<received xmlns='urn:cmcc:xmpp:receipts' id='...'/> to the service) and is written to the
 * recipient's stream once the client has sent its initial presence. A sender that asked for
 * receipts (the urn:cmcc:xmpp:receipts IQ) gets <received xmlns='urn:xmpp:receipts' id guid
 * receiptType='arrive'/> for each message that asks for one. Presence goes to the contacts
 * subscribed to it; subscriptions change the rosters it keeps. A second login of an account ends
 * the older stream with a conflict stream error. Stanzas to conference.<service> and its rooms go
 * to ImRooms. Multicast and registration are not served.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
    private static final String ROSTER = "jabber:iq:roster";
    private static final String[] SUBSCRIPTIONS = {"none", "to", "from", "both"};
    private static final int TO = 1;
    private static final int FROM = 2;

    private final Data data;
    private final ServerSocket socket;
    private final AtomicLong guids = new AtomicLong(System.currentTimeMillis());
    /** node to its bound stream */
    private final Map<String, ImSession> sessions = new HashMap<>();
    /** node to the messages kept for it */
    private final Map<String, List<Stanza>> kept = new HashMap<>();
    /** node to its roster: bare JID to TO|FROM bits */
    private final Map<String, Map<String, Integer>> rosters = new HashMap<>();
    private final ImRooms rooms = new ImRooms(this);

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
        return isAccount(node) && password.equals(im().get("password").getAsString()) ? node : null;
    }

    boolean isAccount(String node) throws IOException {
        for (JsonElement e : data.list("employees")) {
            if (node.equals((e.getAsJsonObject().get("mobile_no").getAsString() + "_" + appkey()).toLowerCase())) {
                return true;
            }
        }
        return false;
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
            broadcast(session, "<presence type='unavailable' from='" + Stanza.escape(session.jid) + "'/>");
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
            } else {
                error(from, message, "feature-not-implemented", "");
            }
            return;
        }
        String node = to.split("@")[0];
        if (!to.split("/")[0].equals(node + "@" + service()) || !isAccount(node)) {
            error(from, message, to.contains("@" + service()) ? "recipient-unavailable" : "feature-not-implemented",
                    "<received xmlns='" + RECEIPTS + "' id='" + Stanza.escape(String.valueOf(id)) + "'/>");
            return;
        }
        message.attributes.put("from", from.jid);
        long guid = stamp(message);
        keep(node, message);
        if (from.receipts && message.child("request", RECEIPTS) != null) {
            from.send("<message to='" + Stanza.escape(from.jid) + "' from='" + service() + "'><received xmlns='" + RECEIPTS
                    + "' id='" + Stanza.escape(String.valueOf(id)) + "' guid='" + guid + "' receiptType='arrive'/></message>");
        }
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

    synchronized void presence(ImSession from, Stanza presence) throws IOException {
        String type = presence.get("type");
        String to = presence.get("to");
        if (rooms.serves(to)) {
            rooms.presence(from, presence);
            return;
        }
        if (to == null) {
            from.available = !"unavailable".equals(type);
            presence.attributes.put("from", from.jid);
            broadcast(from, presence.toXml());
            if (from.available) {
                for (Stanza m : kept.getOrDefault(from.node, new ArrayList<>())) {
                    from.deliver(m);
                }
            }
            return;
        }
        String bare = to.split("/")[0];
        String node = bare.split("@")[0];
        if (!bare.equals(node + "@" + service()) || !isAccount(node)) {
            error(from, presence, "item-not-found", "");
            return;
        }
        boolean subscription = type != null && type.contains("subscribe");
        if ("subscribe".equals(type)) {
            change(from.node, bare, 0, 0);
        } else if ("subscribed".equals(type)) {
            change(from.node, bare, FROM, 0);
            change(node, from.bare(), TO, 0);
        } else if ("unsubscribe".equals(type)) {
            change(from.node, bare, 0, TO);
            change(node, from.bare(), 0, FROM);
        } else if ("unsubscribed".equals(type)) {
            change(from.node, bare, 0, FROM);
            change(node, from.bare(), 0, TO);
        }
        presence.attributes.put("from", subscription ? from.bare() : from.jid);
        ImSession target = sessions.get(node);
        if (target != null) {
            target.send(presence.toXml());
        }
    }

    /** Sets and clears subscription bits of one roster item and pushes the item to the owner's stream. */
    private void change(String owner, String contact, int set, int clear) {
        Map<String, Integer> roster = rosters.computeIfAbsent(owner, n -> new LinkedHashMap<>());
        int bits = (roster.getOrDefault(contact, 0) | set) & ~clear;
        roster.put(contact, bits);
        ImSession session = sessions.get(owner);
        if (session != null) {
            session.send("<iq type='set' id='push" + guids.incrementAndGet() + "'><query xmlns='" + ROSTER + "'><item jid='"
                    + Stanza.escape(contact) + "' subscription='" + SUBSCRIPTIONS[bits] + "'/></query></iq>");
        }
    }

    /** Writes a presence to the online contacts subscribed to the sender's. */
    private void broadcast(ImSession from, String presence) {
        for (Map.Entry<String, Map<String, Integer>> roster : rosters.entrySet()) {
            Integer bits = roster.getValue().get(from.bare());
            ImSession contact = sessions.get(roster.getKey());
            if (bits != null && (bits & TO) != 0 && contact != null && contact.available) {
                contact.send(presence);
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
        if ("set".equals(type) && iq.child("request", CMCC_RECEIPTS) != null) {
            from.receipts = true;
            from.send("<iq type='result' id='" + id + "'/>");
        } else if ("get".equals(type) && iq.child("query", ROSTER) != null) {
            StringBuilder items = new StringBuilder();
            for (Map.Entry<String, Integer> item : rosters.getOrDefault(from.node, new HashMap<>()).entrySet()) {
                items.append("<item jid='").append(Stanza.escape(item.getKey())).append("' subscription='")
                        .append(SUBSCRIPTIONS[item.getValue()]).append("'/>");
            }
            from.send("<iq type='result' id='" + id + "'><query xmlns='" + ROSTER + "'>" + items + "</query></iq>");
        } else {
            error(from, iq, "feature-not-implemented", "");
        }
    }
}
