/*
 * Part of the backend stand-in (see Backend): the company's mail servers. GreenMail serves SMTP
 * and IMAP on 127.0.0.1 at their standard ports 25 and 143, which the app uses for
 * smtp.<domain> and imap.<domain> (the setting contact.server points those hosts here). Binding
 * ports below 1024 needs root, or net.ipv4.ip_unprivileged_port_start lowered to 25. Every
 * employee email of the data file has a mailbox; its login is the address and its password the
 * data file's "mail"."password". Mail sent over SMTP lands in the recipients' INBOX.
 */
package backend;

import com.google.gson.JsonElement;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.IOException;

final class MailServers {

    private final Data data;

    MailServers(Data data) {
        this.data = data;
    }

    void start() throws IOException {
        GreenMail greenMail = new GreenMail(new ServerSetup[] {
                new ServerSetup(ServerSetup.PORT_SMTP, Backend.HOST, ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(ServerSetup.PORT_IMAP, Backend.HOST, ServerSetup.PROTOCOL_IMAP)});
        greenMail.start();
        String password = data.root().getAsJsonObject("mail").get("password").getAsString();
        for (JsonElement e : data.list("employees")) {
            String email = e.getAsJsonObject().get("email").getAsString();
            if (!email.isEmpty() && greenMail.getUserManager().getUserByEmail(email) == null) {
                greenMail.setUser(email, email, password);
            }
        }
    }
}
