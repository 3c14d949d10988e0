/*
 * Part of the backend stand-in's IM server (see ImServer): one client stream. It reads the
 * client's stanzas, answers SASL PLAIN and resource binding itself, and hands the rest to the
 * server; before authentication only in-band registration (ImAccounts) is served. Written
 * stanzas go out whole, one at a time.
 */
package backend;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.UUID;

final class ImSession implements Runnable {

    private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String BIND = "urn:ietf:params:xml:ns:xmpp-bind";

    final ImServer server;
    private final Socket socket;
    private Writer out;

    /** the account's node once authenticated */
    String node;
    /** the full JID once a resource is bound */
    String jid;
    /** true after the client's initial presence: messages are delivered from then on */
    volatile boolean available;
    /** true after the urn:cmcc:xmpp:receipts request: the client gets a receipt for each message it sends */
    volatile boolean receipts;
    /** the kept messages already written on this stream */
    final Set<Stanza> delivered = Collections.newSetFromMap(new IdentityHashMap<Stanza, Boolean>());

    ImSession(ImServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    public void run() {
        try {
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(socket.getInputStream(), "UTF-8");
            r.nextTag();
            // Only this header goes out here: no stream features follow it, whereas an XMPP server
            // announces its SASL mechanisms and resource binding right after the header of a
            // version 1.0 stream.
            send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                    + " from='" + server.service() + "' id='" + UUID.randomUUID() + "' version='1.0'>");
            while (r.next() != XMLStreamConstants.END_DOCUMENT) {
                if (r.getEventType() == XMLStreamConstants.END_ELEMENT) {
                    break;
                }
                if (r.getEventType() == XMLStreamConstants.START_ELEMENT) {
                    handle(Stanza.read(r));
                }
            }
            send("</stream:stream>");
        } catch (Exception e) {
            // the client went away or the stream was ended by the server
        } finally {
            server.unbind(this);
            close();
        }
    }

    private void handle(Stanza s) throws IOException {
        if (s.name.equals("auth") && s.ns.equals(SASL)) {
            String[] plain = new String(Base64.getDecoder().decode(s.text.toString().trim()), StandardCharsets.UTF_8).split("\0");
            node = plain.length == 3 ? server.authenticate(plain[1], plain[2]) : null;
            // Nothing here resets the parser or writes a new stream header after success, whereas
            // in XMPP both sides restart the stream after SASL succeeds; this stub goes on reading
            // stanzas from the first stream.
            send(node != null ? "<success xmlns='" + SASL + "'/>" : "<failure xmlns='" + SASL + "'><not-authorized/></failure>");
        } else if (node == null && s.name.equals("iq") && s.child("query", ImAccounts.REGISTER) != null) {
            server.accounts().iq(this, s);
        } else if (node == null) {
            send("<stream:error><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
            close();
        } else if (s.name.equals("iq") && s.child("bind", BIND) != null) {
            Stanza resource = s.child("bind", BIND).child("resource", BIND);
            // When no resource is given, an XMPP server generates one itself; this stub always
            // uses the fixed name Smack instead.
            jid = node + "@" + server.service() + "/" + (resource != null ? resource.text : "Smack");
            server.bind(this);
            send("<iq type='result' id='" + Stanza.escape(s.get("id")) + "'><bind xmlns='" + BIND + "'><jid>"
                    + Stanza.escape(jid) + "</jid></bind></iq>");
        } else if (jid == null) {
            send("<stream:error><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
            close();
        } else if (s.name.equals("message")) {
            server.message(this, s);
        } else if (s.name.equals("presence")) {
            server.presence(this, s);
        } else if (s.name.equals("iq")) {
            server.iq(this, s);
        }
    }

    /** the bare JID */
    String bare() {
        return node + "@" + jid.split("@")[1].split("/")[0];
    }

    /** Writes a kept message unless this stream had it already. */
    void deliver(Stanza message) {
        if (delivered.add(message)) {
            send(message.toXml());
        }
    }

    synchronized void send(String xml) {
        try {
            out.write(xml);
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    /** Ends this stream because the same account bound a resource on another. */
    void conflict() {
        send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
        close();
    }

    private void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // closed already
        }
    }
}
