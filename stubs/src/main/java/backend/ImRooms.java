/*
 * Part of the backend stand-in's IM server (see ImServer): the rooms of conference.<service>, which
 * the IM SDK's groups are. Nobody joins a room: its owners and members are what counts, each with
 * a nick "username nickname".
 * - A presence to room/nick makes a new room, locked, with the sender as owner (status 201); its
 *   owner's configuration form unlocks it: members from muc#roomconfig_roommembers ("jid/nick"),
 *   name, description and the other answers, vendor fields included, which later forms show. A
 *   "cancel" form drops a locked room; destroy drops any.
 * - disco#items of the service lists only the rooms the user is in, with the user's mute flag;
 *   disco#info of a room gives its name (identity), description and subject.
 * - muc#admin: owner and member lists; member items are granted (nick from the JID's resource),
 *   "none" items revoked: the user's own is an exit, another's a kick (owners only). The others
 *   get a body-less message from room/<nick of the member concerned; the inviter's for a grant>
 *   with a muc#user item and its actor (JID and nick). A room left without owners passes to its
 *   first member; a room left empty goes.
 * - vendor IQs: <x xmlns='set-natural-name'> renames (the others get it as a message), <mute
 *   xmlns='urn:cmcc:xmpp:muc' jid value/> sets the user's mute flag.
 * - A groupchat message from an owner or member goes, from room/<sender's nick> with a guid and a
 *   timestamp, to every other owner and member (kept until acknowledged, like chat messages) and
 *   back to the sender with the same id.
 * Room messages and notices go to the server's history (ImHistory) too.
 * Rooms live as long as the server.
 */
package backend;

import javax.xml.stream.XMLStreamException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ImRooms {

    private static final String MUC = "http://jabber.org/protocol/muc";
    private static final String USER = MUC + "#user";
    private static final String OWNER = MUC + "#owner";
    private static final String ADMIN = MUC + "#admin";
    private static final String DISCO_ITEMS = "http://jabber.org/protocol/disco#items";
    private static final String DISCO_INFO = "http://jabber.org/protocol/disco#info";
    private static final String XDATA = "jabber:x:data";
    private static final String SET_NAME = "set-natural-name";
    private static final String VENDOR = "urn:cmcc:xmpp:muc";
    private static final String NAME = "muc#roomconfig_roomname";
    private static final String DESCRIPTION = "muc#roomconfig_roomdesc";
    private static final String MEMBERS = "muc#roomconfig_roommembers";
    private static final String MAX = "muc#roomconfig_maxusers";
    /** the configuration form: variable, type, default values */
    private static final String[][] FORM = {
        {"FORM_TYPE", "hidden", MUC + "#roomconfig"},
        {NAME, "text-single", ""},
        {DESCRIPTION, "text-single", ""},
        {MEMBERS, "jid-multi"},
        {"muc#roomconfig_moderatedroom", "boolean", "0"},
        {"muc#roomconfig_persistentroom", "boolean", "1"},
        {"muc#roomconfig_membersonly", "boolean", "1"},
        {"muc#roomconfig_allowinvites", "boolean", "1"},
        {"muc#roomconfig_publicroom", "boolean", "0"},
        {"muc#roomconfig_isdiscussionroom", "boolean", "0"},
        {"muc#roomconfig_changesubject", "boolean", "1"},
        {"muc#roomconfig_enablelogging", "boolean", "0"},
        {"x-muc#roomconfig_canchangenick", "boolean", "1"},
        {"x-muc#roomconfig_registration", "boolean", "1"},
        {"muc#roomconfig_whois", "list-single", "moderators"},
        {MAX, "list-single", "100"},
    };

    private final ImServer server;
    /** bare room JID to its room */
    private final Map<String, Room> rooms = new LinkedHashMap<>();

    private static final class Room {
        final String jid;
        boolean locked = true;
        String name = "";
        String description = "";
        String subject = "";
        /** the answers of the last configuration form other than name, description and members */
        final Map<String, List<String>> config = new LinkedHashMap<>();
        /** account node to nick */
        final Map<String, String> owners = new LinkedHashMap<>();
        final Map<String, String> members = new LinkedHashMap<>();
        final Set<String> muted = new HashSet<>();

        Room(String jid) {
            this.jid = jid;
        }

        boolean has(String node) {
            return owners.containsKey(node) || members.containsKey(node);
        }

        String nick(String node) {
            return owners.containsKey(node) ? owners.get(node) : members.get(node);
        }

        List<String> affiliates() {
            List<String> all = new ArrayList<>(owners.keySet());
            all.addAll(members.keySet());
            return all;
        }

        boolean flag(String variable) {
            List<String> v = config.get(variable);
            return v != null && !v.isEmpty() && (v.get(0).equals("1") || v.get(0).equals("true"));
        }

        int max() {
            List<String> v = config.get(MAX);
            try {
                return v == null || v.isEmpty() ? 100 : Integer.parseInt(v.get(0));
            } catch (NumberFormatException e) {
                return 100;
            }
        }
    }

    /** A request the room turns down with that stanza error condition. */
    private static final class Refused extends Exception {
        Refused(String condition) {
            super(condition, null, false, false);
        }
    }

    ImRooms(ImServer server) {
        this.server = server;
    }

    private String conference() throws IOException {
        return "conference." + server.service();
    }

    /** Whether the address is the room service or one of its rooms. */
    boolean serves(String to) throws IOException {
        return to != null && bare(to).replaceFirst("^[^@]*@", "").equalsIgnoreCase(conference());
    }

    private static String bare(String jid) {
        return jid.split("/")[0].toLowerCase();
    }

    private static String resource(String jid) {
        int slash = jid.indexOf('/');
        return slash == -1 ? "" : jid.substring(slash + 1);
    }

    /** The account node of a user JID of this service. */
    private String node(String jid) throws IOException, Refused {
        String bare = bare(jid);
        String node = bare.split("@")[0];
        if (!bare.equals(node + "@" + server.service()) || !server.isAccount(node)) {
            throw new Refused("item-not-found");
        }
        return node;
    }

    /** Whether the user is an owner or member of the room; null when there is no such room. */
    Boolean member(String jid, String node) {
        Room room = rooms.get(bare(jid));
        return room == null || room.locked ? null : room.has(node);
    }

    private String userJid(String node) throws IOException {
        return node + "@" + server.service();
    }

    void message(ImSession from, Stanza message) throws IOException {
        Room room = rooms.get(bare(message.get("to")));
        String refused = room == null || room.locked ? "item-not-found" : !room.has(from.node) ? "forbidden"
                : !"groupchat".equals(message.get("type")) ? "bad-request" : null;
        if (refused != null) {
            server.error(from, message, refused, "");
            return;
        }
        message.attributes.put("from", room.jid + "/" + room.nick(from.node));
        server.stamp(message);
        server.history().room(room.jid, message);
        for (String node : room.affiliates()) {
            if (!node.equals(from.node)) {
                server.keep(node, message);
            }
        }
        from.send(message.toXml());
    }

    /** Creates a room, or changes the sender's nick in one; no one is ever an occupant. */
    void presence(ImSession from, Stanza presence) throws IOException {
        String to = presence.get("to");
        if ("unavailable".equals(presence.get("type"))) {
            return;
        }
        String nick = resource(to).trim();
        Room room = rooms.get(bare(to));
        String status = null;
        if (presence.get("type") != null || nick.isEmpty() || bare(to).startsWith("@") || !bare(to).contains("@")) {
            server.error(from, presence, "bad-request", "");
            return;
        } else if (room == null) {
            room = new Room(bare(to));
            rooms.put(room.jid, room);
            status = "201";
        } else if (!room.has(from.node) || room.locked && !room.owners.containsKey(from.node)) {
            server.error(from, presence, room.locked ? "conflict" : "registration-required", "");
            return;
        } else if (room.locked) {
            status = "201";
        }
        (room.owners.containsKey(from.node) || room.locked ? room.owners : room.members).put(from.node, nick);
        boolean owner = room.owners.containsKey(from.node);
        from.send("<presence id='" + Stanza.escape(String.valueOf(presence.get("id"))) + "' from='" + Stanza.escape(room.jid + "/" + nick)
                + "' to='" + Stanza.escape(from.jid) + "'><x xmlns='" + USER + "'><item affiliation='" + (owner ? "owner" : "member")
                + "' role='" + (owner ? "moderator" : "participant") + "' jid='" + Stanza.escape(from.jid) + "'/>"
                + (status == null ? "" : "<status code='" + status + "'/>") + "</x></presence>");
    }

    void iq(ImSession from, Stanza iq) throws IOException {
        String type = iq.get("type");
        if ("result".equals(type) || "error".equals(type)) {
            return;
        }
        boolean get = "get".equals(type);
        try {
            String answer;
            if (bare(iq.get("to")).equalsIgnoreCase(conference())) {
                if (!get || iq.child("query", DISCO_ITEMS) == null) {
                    throw new Refused("feature-not-implemented");
                }
                answer = items(from);
            } else {
                answer = room(from, iq, get);
            }
            from.send("<iq type='result' id='" + Stanza.escape(String.valueOf(iq.get("id"))) + "' from='"
                    + Stanza.escape(iq.get("to")) + "' to='" + Stanza.escape(from.jid) + "'>" + answer + "</iq>");
        } catch (Refused e) {
            server.error(from, iq, e.getMessage(), "");
        }
    }

    private String room(ImSession from, Stanza iq, boolean get) throws IOException, Refused {
        Room room = rooms.get(bare(iq.get("to")));
        if (room == null) {
            throw new Refused("item-not-found");
        }
        if (!room.has(from.node)) {
            throw new Refused("forbidden");
        }
        Stanza owner = iq.child("query", OWNER);
        Stanza admin = iq.child("query", ADMIN);
        if (owner != null) {
            if (!room.owners.containsKey(from.node)) {
                throw new Refused("forbidden");
            }
            if (get) {
                return form(room);
            }
            if (owner.child("destroy", OWNER) != null) {
                rooms.remove(room.jid);
                return "";
            }
            Stanza x = owner.child("x", XDATA);
            if (x == null) {
                throw new Refused("bad-request");
            }
            configure(room, x);
            return "";
        }
        if (room.locked) {
            throw new Refused("item-not-found");
        }
        if (get && iq.child("query", DISCO_INFO) != null) {
            return info(room);
        }
        if (admin != null && get) {
            Stanza item = admin.child("item", ADMIN);
            String affiliation = item == null ? null : item.get("affiliation");
            StringBuilder items = new StringBuilder("<query xmlns='" + ADMIN + "'>");
            Map<String, String> list = "owner".equals(affiliation) ? room.owners : "member".equals(affiliation) ? room.members : new LinkedHashMap<>();
            for (Map.Entry<String, String> a : list.entrySet()) {
                items.append("<item affiliation='").append(affiliation).append("' jid='").append(Stanza.escape(userJid(a.getKey())))
                        .append("' nick='").append(Stanza.escape(a.getValue())).append("'/>");
            }
            return items.append("</query>").toString();
        }
        if (admin != null) {
            for (Stanza item : admin.children) {
                if (!item.name.equals("item")) {
                    continue;
                } else if ("member".equals(item.get("affiliation"))) {
                    grant(from, room, item.get("jid"));
                } else if ("none".equals(item.get("affiliation"))) {
                    revoke(from, room, item.get("jid"));
                } else {
                    throw new Refused("not-allowed");
                }
            }
            return "";
        }
        Stanza rename = iq.child("x", SET_NAME);
        Stanza mute = iq.child("mute", VENDOR);
        if (get || rename == null && mute == null) {
            throw new Refused("feature-not-implemented");
        }
        if (rename != null) {
            Stanza name = rename.child("name", SET_NAME);
            if (name == null || name.text.toString().trim().isEmpty()) {
                throw new Refused("not-acceptable");
            }
            room.name = name.text.toString().trim();
            notify(room, room.nick(from.node), "<x xmlns='" + SET_NAME + "'><name>" + Stanza.escape(room.name) + "</name></x>",
                    others(room, from.node));
        } else {
            if (!node(String.valueOf(mute.get("jid"))).equals(from.node)) {
                throw new Refused("forbidden");
            }
            if ("true".equals(mute.get("value"))) {
                room.muted.add(from.node);
            } else {
                room.muted.remove(from.node);
            }
        }
        return "";
    }

    /** The rooms the user is in. */
    private String items(ImSession from) {
        StringBuilder items = new StringBuilder("<query xmlns='" + DISCO_ITEMS + "'>");
        for (Room room : rooms.values()) {
            if (!room.locked && room.has(from.node)) {
                items.append("<item jid='").append(Stanza.escape(room.jid)).append("' name='").append(Stanza.escape(room.name))
                        .append("' mute='").append(room.muted.contains(from.node)).append("'/>");
            }
        }
        return items.append("</query>").toString();
    }

    private String info(Room room) {
        return "<query xmlns='" + DISCO_INFO + "'><identity category='conference' type='text' name='" + Stanza.escape(room.name)
                + "'/><feature var='" + MUC + "'/><feature var='muc_membersonly'/><feature var='muc_persistent'/>"
                + "<x xmlns='" + XDATA + "' type='result'>" + field("FORM_TYPE", "hidden", MUC + "#roominfo")
                + field("muc#roominfo_description", null, room.description) + field("muc#roominfo_subject", null, room.subject)
                + field("muc#roominfo_occupants", null, String.valueOf(room.affiliates().size())) + "</x></query>";
    }

    private static String field(String variable, String type, String... values) {
        StringBuilder f = new StringBuilder("<field var='").append(Stanza.escape(variable)).append('\'');
        if (type != null) {
            f.append(" type='").append(type).append('\'');
        }
        f.append('>');
        for (String v : values) {
            f.append("<value>").append(Stanza.escape(v)).append("</value>");
        }
        return f.append("</field>").toString();
    }

    /** The configuration form with the room's present settings as its values. */
    private String form(Room room) throws IOException {
        StringBuilder form = new StringBuilder("<query xmlns='" + OWNER + "'><x xmlns='" + XDATA + "' type='form'>");
        for (String[] f : FORM) {
            List<String> values = new ArrayList<>();
            if (f[0].equals(NAME)) {
                values.add(room.name);
            } else if (f[0].equals(DESCRIPTION)) {
                values.add(room.description);
            } else if (f[0].equals(MEMBERS)) {
                for (Map.Entry<String, String> m : room.members.entrySet()) {
                    values.add(userJid(m.getKey()) + "/" + m.getValue());
                }
            } else if (room.config.containsKey(f[0])) {
                values.addAll(room.config.get(f[0]));
            } else {
                for (int i = 2; i < f.length; i++) {
                    values.add(f[i]);
                }
            }
            form.append(field(f[0], f[1], values.toArray(new String[0])));
        }
        return form.append("</x></query>").toString();
    }

    /** A submitted form sets the room up (members replaced by the form's list); a cancelled one drops a new room. */
    private void configure(Room room, Stanza x) throws IOException, Refused {
        if ("cancel".equals(x.get("type"))) {
            if (room.locked) {
                rooms.remove(room.jid);
            }
            return;
        }
        if (!"submit".equals(x.get("type"))) {
            throw new Refused("bad-request");
        }
        Map<String, List<String>> answers = new LinkedHashMap<>();
        for (Stanza field : x.children) {
            List<String> values = new ArrayList<>();
            for (Stanza v : field.children) {
                if (v.name.equals("value")) {
                    values.add(v.text.toString());
                }
            }
            answers.put(String.valueOf(field.get("var")), values);
        }
        Map<String, String> members = new LinkedHashMap<>(room.members);
        if (answers.containsKey(MEMBERS)) {
            members.clear();
            for (String jid : answers.get(MEMBERS)) {
                String node = node(jid);
                if (!room.owners.containsKey(node)) {
                    members.put(node, nick(jid));
                }
            }
        }
        Room probe = new Room(room.jid);
        probe.config.putAll(answers);
        if (room.owners.size() + members.size() > probe.max()) {
            throw new Refused("not-acceptable");
        }
        room.members.clear();
        room.members.putAll(members);
        for (Map.Entry<String, List<String>> a : answers.entrySet()) {
            String value = a.getValue().isEmpty() ? "" : a.getValue().get(0);
            if (a.getKey().equals(NAME)) {
                room.name = value;
            } else if (a.getKey().equals(DESCRIPTION)) {
                room.description = value;
            } else if (!a.getKey().equals(MEMBERS)) {
                room.config.put(a.getKey(), a.getValue());
            }
        }
        room.locked = false;
    }

    /** The nick in a JID's resource ("username nickname"), else the user name. */
    private String nick(String jid) throws IOException {
        String nick = resource(jid).trim();
        if (!nick.isEmpty()) {
            return nick;
        }
        String node = bare(jid).split("@")[0];
        String suffix = "_" + server.appkey().toLowerCase();
        return node.endsWith(suffix) ? node.substring(0, node.length() - suffix.length()) : node;
    }

    private void grant(ImSession from, Room room, String jid) throws IOException, Refused {
        String node = node(String.valueOf(jid));
        if (room.has(node)) {
            return;
        }
        if (!room.owners.containsKey(from.node) && !room.flag("muc#roomconfig_allowinvites")) {
            throw new Refused("forbidden");
        }
        if (room.affiliates().size() >= room.max()) {
            throw new Refused("not-allowed");
        }
        room.members.put(node, nick(jid));
        notify(room, room.nick(from.node), user("member", userJid(node) + "/" + room.members.get(node), from, room),
                others(room, from.node));
    }

    private void revoke(ImSession from, Room room, String jid) throws IOException, Refused {
        String node = node(String.valueOf(jid));
        if (!room.has(node)) {
            throw new Refused("item-not-found");
        }
        if (!node.equals(from.node) && !room.owners.containsKey(from.node)) {
            throw new Refused("forbidden");
        }
        String item = user("none", userJid(node), from, room);
        String nick = room.nick(node);
        room.owners.remove(node);
        room.members.remove(node);
        room.muted.remove(node);
        List<String> told = others(room, from.node);
        if (!node.equals(from.node)) {
            told.add(node);
        }
        notify(room, nick, item, told);
        if (room.owners.isEmpty() && !room.members.isEmpty()) {
            String heir = room.members.keySet().iterator().next();
            room.owners.put(heir, room.members.remove(heir));
        }
        if (room.affiliates().isEmpty()) {
            rooms.remove(room.jid);
        }
    }

    /** A muc#user item with the acting user as its actor. */
    private String user(String affiliation, String jid, ImSession actor, Room room) {
        return "<x xmlns='" + USER + "'><item affiliation='" + affiliation + "' role='none' jid='" + Stanza.escape(jid)
                + "'><actor jid='" + Stanza.escape(actor.bare()) + "' nick='" + Stanza.escape(room.nick(actor.node)) + "'/></item></x>";
    }

    private static List<String> others(Room room, String node) {
        List<String> others = room.affiliates();
        others.remove(node);
        return others;
    }

    /** A body-less room message from room/nick with that content, kept for each of the users. */
    private void notify(Room room, String nick, String content, List<String> to) throws IOException {
        Stanza message;
        try {
            message = Stanza.parse("<message type='groupchat' id='room" + server.nextGuid() + "' from='"
                    + Stanza.escape(room.jid + "/" + nick) + "'>" + content + "</message>");
        } catch (XMLStreamException e) {
            throw new IOException(e);
        }
        server.stamp(message);
        server.history().room(room.jid, message);
        for (String node : to) {
            server.keep(node, message);
        }
    }
}
