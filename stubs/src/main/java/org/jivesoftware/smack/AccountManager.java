/*
 * Stand-in for aSmack's AccountManager with the vendor calls the SDK makes. Each is one IQ set of
 * <query xmlns='jabber:iq:register'> to the service, answered by a result or an error (whose text
 * carries the server's code, e.g. 1005): createAccount sends username, password and the attributes
 * (name, phone, appid); the vendor calls send name (nickname change), phone (asks for an SMS code),
 * phone and code (phone change), or username, password, code and attributes (registration with code).
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;

import java.util.Map;

public class AccountManager {

    private final XMPPConnection connection;

    private AccountManager(XMPPConnection connection) {
        this.connection = connection;
    }

    public static AccountManager getInstance(XMPPConnection connection) {
        // A new manager comes back on each call, unlike Smack, which keeps one per connection.
        return new AccountManager(connection);
    }

    public void createAccount(String username, String password, Map<String, String> attributes)
            throws SmackException, XMPPException {
        DefaultPacketExtension query = query();
        query.setValue("username", username);
        query.setValue("password", password);
        send(query, attributes);
    }

    public void createAccountWithVerificationCode(String username, String password, String code,
            Map<String, String> attributes) throws SmackException, XMPPException {
        DefaultPacketExtension query = query();
        query.setValue("username", username);
        query.setValue("password", password);
        query.setValue("code", code);
        send(query, attributes);
    }

    public void changeNickName(String nickName) throws SmackException, XMPPException {
        DefaultPacketExtension query = query();
        query.setValue("name", nickName);
        send(query, null);
    }

    public void changePhoneNum(String phone) throws SmackException, XMPPException {
        DefaultPacketExtension query = query();
        query.setValue("phone", phone);
        send(query, null);
    }

    public void changePhoneNumWithVerificationCode(String phone, String code) throws SmackException, XMPPException {
        DefaultPacketExtension query = query();
        query.setValue("phone", phone);
        query.setValue("code", code);
        send(query, null);
    }

    private static DefaultPacketExtension query() {
        return new DefaultPacketExtension("query", "jabber:iq:register");
    }

    private void send(DefaultPacketExtension query, Map<String, String> attributes) throws SmackException, XMPPException {
        if (attributes != null) {
            for (Map.Entry<String, String> a : attributes.entrySet()) {
                query.setValue(a.getKey(), a.getValue());
            }
        }
        IQ iq = new IQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(connection.getServiceName());
        iq.addExtension(query);
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
        connection.sendPacket(iq);
        // Waits a fixed 10 seconds, where Smack uses the connection's configurable reply timeout.
        collector.nextResultOrThrow(10000);
    }
}
