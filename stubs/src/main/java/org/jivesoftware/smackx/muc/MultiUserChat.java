/*
 * Stand-in for aSmack's MultiUserChat with the vendor calls the SDK makes (changeGroupName,
 * slientGroup), over the IM server stand-in's rooms (backend.ImRooms). The SDK never joins a room:
 * membership is what counts, and the room sends its messages to every member.
 * - create: presence to room/nick; the server answers with status 201 when it made the room,
 *   which stays locked until its owner submits the configuration form.
 * - configuration form and destroy: muc#owner queries; members and owners, grant and revoke:
 *   muc#admin items (the item jid of a grant is written as given, as Smack 4.0's MUCAdmin did:
 *   the SDK escapes the nick in it itself); hosted rooms and room info: disco#items and disco#info.
 * - vendor: changeGroupName is <x xmlns='set-natural-name'><name/></x>, slientGroup is
 *   <mute xmlns='urn:cmcc:xmpp:muc' jid value/>, both IQ sets to the room.
 * The throws follow the vendor's declarations, which the SDK's catch and throws clauses fit: where
 * a call declares only XMPPErrorException a missing answer becomes one (remote-server-timeout),
 * and where it declares nothing a failure is an IllegalStateException.
 */
package org.jivesoftware.smackx.muc;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.muc.packet.RoomQuery;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MultiUserChat {

    /**
     * Every answer is awaited for a fixed 10 seconds, whereas Smack waits for the connection's
     * packet reply timeout.
     */
    private static final long REPLY_TIMEOUT = 10000;
    private static final String MUC = "http://jabber.org/protocol/muc";
    private static final String OWNER = MUC + "#owner";
    private static final String ADMIN = MUC + "#admin";
    private static final String DISCO_ITEMS = "http://jabber.org/protocol/disco#items";
    private static final String DISCO_INFO = "http://jabber.org/protocol/disco#info";

    private final XMPPConnection connection;
    private final String room;

    public MultiUserChat(XMPPConnection connection, String room) {
        this.connection = connection;
        this.room = room;
    }

    public String getRoom() {
        return room;
    }

    public void sendMessage(Message message) throws NotConnectedException {
        message.setTo(room);
        message.setType(Message.Type.groupchat);
        connection.sendPacket(message);
    }

    /** The rooms of the service that the user is an owner or member of, each with its mute flag. */
    public static Collection<HostedRoom> getHostedRooms(XMPPConnection connection, String serviceName)
            throws NoResponseException, XMPPErrorException, NotConnectedException {
        List<HostedRoom> rooms = new ArrayList<HostedRoom>();
        for (RoomQuery item : query(connection, serviceName, IQ.Type.GET, "<query xmlns='" + DISCO_ITEMS + "'/>",
                DISCO_ITEMS).getChildren("item")) {
            rooms.add(new HostedRoom(item.getAttribute("jid"), item.getAttribute("name"), "true".equals(item.getAttribute("mute"))));
        }
        return rooms;
    }

    /** The room's name (its identity), subject and description (the muc#roominfo form). */
    public static RoomInfo getRoomInfo(XMPPConnection connection, String room)
            throws NoResponseException, XMPPErrorException, NotConnectedException {
        RoomQuery info = query(connection, room, IQ.Type.GET, "<query xmlns='" + DISCO_INFO + "'/>", DISCO_INFO);
        RoomQuery identity = info.getChild("identity");
        Form form = form(info.getChild("x"));
        return new RoomInfo(identity == null ? null : identity.getAttribute("name"), value(form, "muc#roominfo_subject"),
                value(form, "muc#roominfo_description"));
    }

    /** Creates the room with this user as its owner; fails if the room was there already. */
    public void create(String nickname) throws SmackException, XMPPErrorException {
        Presence presence = new Presence(Presence.Type.available);
        presence.setTo(room + "/" + nickname);
        presence.addExtension(new DefaultPacketExtension("x", MUC));
        MUCUser user = (MUCUser) request(connection, presence).getExtension("x", MUCUser.NAMESPACE);
        // A missing 201 throws without leaving the room, whereas Smack's create sends unavailable
        // presence first. Smack's create also throws IllegalStateException when the room was
        // already joined, which is never checked here.
        if (user == null || !"201".equals(user.getStatus())) {
            throw new SmackException("Creation failed - Missing acknowledge of room creation.");
        }
    }

    public Form getConfigurationForm() throws XMPPErrorException {
        try {
            return form(query(connection, room, IQ.Type.GET, "<query xmlns='" + OWNER + "'/>", OWNER).getChild("x"));
        } catch (SmackException e) {
            throw timeout(e);
        }
    }

    /** A "submit" form configures the room (and unlocks a new one); a "cancel" form drops a new one. */
    public void sendConfigurationForm(Form form) throws XMPPErrorException {
        try {
            set(OWNER, form.toXML());
        } catch (SmackException e) {
            throw timeout(e);
        }
    }

    public void destroy(String reason, String alternateJID) throws SmackException, XMPPErrorException {
        StringBuilder destroy = new StringBuilder("<destroy");
        if (alternateJID != null) {
            destroy.append(" jid='").append(StringUtils.escapeForXML(alternateJID)).append('\'');
        }
        destroy.append('>');
        if (reason != null) {
            destroy.append("<reason>").append(StringUtils.escapeForXML(reason)).append("</reason>");
        }
        set(OWNER, destroy.append("</destroy>"));
    }

    public Collection<Affiliate> getMembers() throws SmackException, XMPPErrorException {
        return affiliates("member");
    }

    public Collection<Affiliate> getOwners() throws SmackException, XMPPErrorException {
        return affiliates("owner");
    }

    private Collection<Affiliate> affiliates(String affiliation) throws SmackException, XMPPErrorException {
        List<Affiliate> affiliates = new ArrayList<Affiliate>();
        for (RoomQuery item : query(connection, room, IQ.Type.GET, "<query xmlns='" + ADMIN + "'><item affiliation='"
                + affiliation + "'/></query>", ADMIN).getChildren("item")) {
            affiliates.add(new Affiliate(item.getAttribute("jid"), item.getAttribute("nick")));
        }
        return affiliates;
    }

    /** Makes each "jid/username nick" a member with that nick. */
    public void grantMembership(Collection<String> jids) throws XMPPErrorException {
        StringBuilder items = new StringBuilder();
        for (String jid : jids) {
            items.append("<item affiliation='member' jid='").append(jid).append("'/>");
        }
        try {
            set(ADMIN, items);
        } catch (SmackException e) {
            throw timeout(e);
        }
    }

    /** The user's own JID leaves the room; another's is removed from it (by the owner). */
    public void revokeMembership(String jid) {
        vendor(ADMIN, "<item affiliation='none' jid='" + StringUtils.escapeForXML(jid) + "'/>");
    }

    public void changeNickname(String nickname) {
        // The presence is sent with no check that the room was joined, and no nickname is kept.
        // Smack's changeNickname throws IllegalStateException when the room was not joined.
        Presence presence = new Presence(Presence.Type.available);
        presence.setTo(room + "/" + nickname);
        presence.addExtension(new DefaultPacketExtension("x", MUC));
        try {
            request(connection, presence);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void changeGroupName(String name) {
        vendor(null, "<x xmlns='set-natural-name'><name>" + StringUtils.escapeForXML(name) + "</name></x>");
    }

    public void slientGroup(String jid, boolean mute) {
        vendor(null, "<mute xmlns='urn:cmcc:xmpp:muc' jid='" + StringUtils.escapeForXML(jid) + "' value='" + mute + "'/>");
    }

    /** An IQ set whose failure, as the vendor declared nothing, is unchecked. */
    private void vendor(String queryNamespace, CharSequence child) {
        try {
            if (queryNamespace == null) {
                query(connection, room, IQ.Type.SET, child, null);
            } else {
                set(queryNamespace, child);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private void set(String queryNamespace, CharSequence content)
            throws NoResponseException, XMPPErrorException, NotConnectedException {
        query(connection, room, IQ.Type.SET, "<query xmlns='" + queryNamespace + "'>" + content + "</query>", null);
    }

    /** Sends an IQ with that child to the address and returns the answer's query of that namespace. */
    private static RoomQuery query(XMPPConnection connection, String to, IQ.Type type, final CharSequence child,
            String answerNamespace) throws NoResponseException, XMPPErrorException, NotConnectedException {
        IQ iq = new IQ() {
            public CharSequence getChildElementXML() {
                return child;
            }
        };
        iq.setTo(to);
        iq.setType(type);
        Packet answer = request(connection, iq);
        RoomQuery query = answerNamespace == null ? null : (RoomQuery) answer.getExtension("query", answerNamespace);
        if (answerNamespace != null && query == null) {
            throw new XMPPErrorException(new XMPPError("bad-request", "no " + answerNamespace + " query in the answer"));
        }
        return query;
    }

    private static Packet request(XMPPConnection connection, Packet packet)
            throws NoResponseException, XMPPErrorException, NotConnectedException {
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
        try {
            connection.sendPacket(packet);
        } catch (NotConnectedException e) {
            collector.cancel();
            throw e;
        }
        return collector.nextResultOrThrow(REPLY_TIMEOUT);
    }

    private static XMPPErrorException timeout(SmackException e) {
        return new XMPPErrorException(new XMPPError("remote-server-timeout", e.getMessage()));
    }

    /** The data form of an x element: its type and its fields with their values; null for null. */
    private static Form form(RoomQuery x) {
        if (x == null) {
            return null;
        }
        Form form = new Form(x.getAttribute("type"));
        for (RoomQuery f : x.getChildren("field")) {
            FormField field = new FormField(f.getAttribute("var"), f.getAttribute("type"));
            for (RoomQuery value : f.getChildren("value")) {
                field.addValue(value.getText());
            }
            form.getFields().add(field);
        }
        return form;
    }

    private static String value(Form form, String variable) {
        if (form != null) {
            for (FormField f : form.getFields()) {
                if (variable.equals(f.getVariable())) {
                    return f.getValues().isEmpty() ? null : f.getValues().get(0);
                }
            }
        }
        return null;
    }
}
