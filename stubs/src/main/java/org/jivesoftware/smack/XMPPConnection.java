/*
 * Stand-in for aSmack's XMPPConnection and XMPPTCPConnection, talking to the IM server stand-in
 * (backend.ImServer) over TCP: stanzas are written as their toXML() and read back with
 * PacketParserUtils. Login is SASL PLAIN, then resource binding; presence is not sent by itself.
 * This stand-in does not reconnect by itself.
 */
package org.jivesoftware.smack;

import org.apache.harmony.javax.security.sasl.SaslException;
import org.jivesoftware.smack.SmackException.ConnectionException;
import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class XMPPConnection {

    private static final int REPLY_TIMEOUT = 10000;
    private static final String BIND = "urn:ietf:params:xml:ns:xmpp-bind";

    private final String host;
    private final int port;
    private Socket socket;
    private Writer writer;
    private ExecutorService listenerExecutor;
    private String serviceName;
    private String connectionID;
    private String user;
    private volatile boolean connected;
    private volatile boolean authenticated;
    private volatile boolean closing;
    private final BlockingQueue<String> saslResults = new LinkedBlockingQueue<String>();
    private final Map<PacketListener, PacketFilter> listeners = new ConcurrentHashMap<PacketListener, PacketFilter>();
    private final List<PacketCollector> collectors = new CopyOnWriteArrayList<PacketCollector>();
    private final List<AbstractConnectionListener> connectionListeners = new CopyOnWriteArrayList<AbstractConnectionListener>();
    private final Roster roster = new Roster();

    public XMPPConnection(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Opens the socket and the stream; the server's stream header names the service. */
    public void connect() throws SmackException, IOException, XMPPException {
        try {
            socket = new Socket(host, port);
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
        closing = false;
        writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        // Unlike Smack's XMPPTCPConnection, the stream header goes out at once and no stream
        // features, STARTTLS or compression are negotiated before login.
        write("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' to='"
                + host + "' version='1.0'>");
        final XmlPullParser parser;
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(socket.getInputStream(), "UTF-8");
            socket.setSoTimeout(REPLY_TIMEOUT);
            if (parser.nextTag() != XmlPullParser.START_TAG || !parser.getName().equals("stream")) {
                socket.close();
                throw new XMPPException("no stream from " + host + ":" + port);
            }
            socket.setSoTimeout(0);
        } catch (XmlPullParserException e) {
            socket.close();
            throw new IOException(e);
        }
        serviceName = parser.getAttributeValue(null, "from");
        connectionID = parser.getAttributeValue(null, "id");
        listenerExecutor = Executors.newSingleThreadExecutor();
        connected = true;
        Thread reader = new Thread(new Runnable() {
            public void run() {
                read(parser);
            }
        }, "Smack reader " + connectionID);
        reader.setDaemon(true);
        reader.start();
    }

    /** SASL PLAIN, then binds resource "Smack". */
    public void login(String username, String password) throws XMPPException, SmackException, SaslException, IOException {
        saslResults.clear();
        String plain = "\0" + username + "\0" + password;
        write("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
                + Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8)) + "</auth>");
        String result;
        try {
            result = saslResults.poll(REPLY_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            result = null;
        }
        if (result == null) {
            throw new NoResponseException();
        }
        if (!result.equals("success")) {
            throw new SaslException("not-authorized");
        }
        DefaultPacketExtension bind = new DefaultPacketExtension("bind", BIND);
        bind.setValue("resource", "Smack");
        IQ iq = new IQ();
        iq.setType(IQ.Type.SET);
        iq.addExtension(bind);
        user = ((DefaultPacketExtension) request(iq).getExtension("bind", BIND)).getValue("jid");
        // Unlike Smack, which by default loads the roster at login, no roster is requested after
        // binding and no session is set up.
        authenticated = true;
    }

    private Packet request(IQ iq) throws NoResponseException, XMPPErrorException, NotConnectedException {
        PacketCollector collector = createPacketCollector(new PacketIDFilter(iq.getPacketID()));
        sendPacket(iq);
        return collector.nextResultOrThrow(REPLY_TIMEOUT);
    }

    /** Ends the stream; the connection listeners get connectionClosed. */
    public void disconnect() {
        if (connected) {
            closing = true;
            try {
                // Unlike Smack, which sends an unavailable presence before closing the stream,
                // only the closing tag is written here.
                write("</stream:stream>");
            } catch (IOException e) {
                // the socket is closed next anyway
            }
            shutdown(null);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public String getConnectionID() {
        return connectionID;
    }

    public String getServiceName() {
        return serviceName;
    }

    /** the full JID bound at login */
    public String getUser() {
        return user;
    }

    public Roster getRoster() {
        return roster;
    }

    public void sendPacket(Packet packet) throws NotConnectedException {
        if (!connected) {
            throw new NotConnectedException();
        }
        try {
            write(packet.toXML().toString());
        } catch (IOException e) {
            throw new NotConnectedException();
        }
    }

    /**
     * Stanzas are written at once on the caller's thread under this lock; Smack instead queues
     * them for its own writer thread.
     */
    private synchronized void write(String xml) throws IOException {
        writer.write(xml);
        writer.flush();
    }

    public void addPacketListener(PacketListener listener, PacketFilter filter) {
        listeners.put(listener, filter);
    }

    public void removePacketListener(PacketListener listener) {
        listeners.remove(listener);
    }

    public PacketCollector createPacketCollector(PacketFilter filter) {
        PacketCollector collector = new PacketCollector(this, filter);
        collectors.add(collector);
        return collector;
    }

    void removeCollector(PacketCollector collector) {
        collectors.remove(collector);
    }

    public void addConnectionListener(AbstractConnectionListener listener) {
        connectionListeners.add(listener);
    }

    /** The reading thread: stanzas go to collectors at once and to listeners on listenerExecutor. */
    private void read(XmlPullParser parser) {
        Exception error = null;
        try {
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.END_DOCUMENT || event == XmlPullParser.END_TAG && parser.getDepth() == 1) {
                    throw new XMPPException("stream closed by server");
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("message")) {
                    dispatch(PacketParserUtils.parseMessage(parser));
                } else if (name.equals("presence")) {
                    dispatch(PacketParserUtils.parsePresence(parser));
                } else if (name.equals("iq")) {
                    dispatch(PacketParserUtils.parseIQ(parser));
                } else if (name.equals("error")) {
                    parser.nextTag();
                    error = new XMPPException("stream:error (" + parser.getName() + ")");
                    break;
                } else {
                    skip(parser);
                    saslResults.add(name);
                }
            }
        } catch (Exception e) {
            error = e;
        }
        shutdown(error);
    }

    private static void skip(XmlPullParser parser) throws Exception {
        int depth = parser.getDepth();
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            // skip the element's content
        }
    }

    private void dispatch(final Packet packet) {
        for (PacketCollector collector : collectors) {
            collector.processPacket(packet);
        }
        for (final Map.Entry<PacketListener, PacketFilter> entry : listeners.entrySet()) {
            if (entry.getValue().accept(packet)) {
                listenerExecutor.execute(new Runnable() {
                    public void run() {
                        entry.getKey().processPacket(packet);
                    }
                });
            }
        }
    }

    private void shutdown(Exception error) {
        synchronized (connectionListeners) {
            if (!connected) {
                return;
            }
            connected = false;
        }
        authenticated = false;
        try {
            socket.close();
        } catch (IOException e) {
            // closed already
        }
        listenerExecutor.shutdown();
        for (AbstractConnectionListener listener : connectionListeners) {
            if (closing) {
                listener.connectionClosed();
            } else {
                listener.connectionClosedOnError(error);
            }
        }
    }
}
