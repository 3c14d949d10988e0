/*
 * Exercises SDK calls beyond those the app makes, reaching Register, AccountUpdate and the
 * managers through Phone's reflection. Helpers create accounts with random names and mobile
 * numbers so runs collide neither with the fixed accounts nor with each other. ImAccounts.codeFor
 * and SmsGateway.sentTo read the server's issued codes and sent texts directly instead of waiting
 * for a real SMS. Tests assert either the whole {name, args} array, for refusals, or selected
 * getters on delivered objects. Some notices are posted to the server over HTTP, and one test
 * hands raw stanzas straight to a packet listener.
 */
package com.selrilin.sdk.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import backend.ImAccounts;
import backend.SmsGateway;

/**
 * J29: the IM SDK's calls the app does not use, made through CMIMHelper as an app would, against
 * the IM server stand-in: registration (with and without a phone code) and its refusals, nickname
 * and phone changes told to contacts, message kinds (multi-chat, SMS, rich text, location, video,
 * file, system messages from pubacct), read acks, history and the offline pull. Kick, nickname and
 * mute in groups are CMGroupManagerTest's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkOnlyCallsTest extends ImServerTest {

    /**
     * The password these tests register with; it differs from Phone.PASSWORD, which is why a login
     * with Phone.PASSWORD to a new account must fail.
     */
    private static final String PASSWORD = "secret1";
    /** the stand-in's ImServer.PULL_OVER: more kept messages than this from one sender are pulled */
    private static final int PULL_OVER = 10;
    /**
     * Seeded from the system rather than fixed, so names and numbers differ from run to run.
     */
    private static final Random RANDOM = new SecureRandom();

    /** A user name no one has yet. */
    private static String newUser() {
        // Starts with a letter and appends a random 0 to 999 to nanoTime in base 36, so two calls
        // in the same nanosecond still rarely clash.
        return "u" + Long.toString(System.nanoTime(), 36) + RANDOM.nextInt(1000);
    }

    /** A mobile number no account has. */
    private static String newPhone() {
        // Zero-padded to eight digits, so every number has eleven digits: 147 then 00000000 to
        // 99999999.
        return "147" + String.format("%08d", RANDOM.nextInt(100_000_000));
    }

    private static Object callback(Phone phone) throws Exception {
        return phone.listener("utils.CMChatListener$OnCMListener");
    }

    /** Calls an OnCMListener method of Register or AccountUpdate, as an app does, and returns its answer. */
    private static Object[] account(Phone phone, String method, Object... args) throws Exception {
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        // The OnCMListener is appended last, after the caller's arguments, since Phone.call needs
        // all arguments in order to find the method.
        all[args.length] = callback(phone);
        // The singleton is chosen from the method name: updateNickName,
        // getUpdatePhoneNumberVerificationCode and updatePhoneNumWithVerificationCode contain
        // "pdate" and go to AccountUpdate; createAccount, getConfigurationForm and
        // createAccountWithCode go to Register.
        Phone.call(Phone.call(phone.type(method.contains("pdate") ? "business.AccountUpdate" : "business.Register"), "getInstance"), method, all);
        Object[] answer = phone.next("onSuccess", "onFailed");
        assertNotNull(method + " got no answer", answer);
        return answer;
    }

    /** Registers user with PASSWORD, through the code sent to phone when phone is not null. */
    private Phone registered(String user, String nick, String phone) throws Exception {
        Phone p = phone();
        // Without a number the one-step createAccount is used; with one, getConfigurationForm asks
        // for a code and createAccountWithCode sends the code read back from ImAccounts.
        if (phone == null) {
            assertEquals("onSuccess", account(p, "createAccount", nick, user, PASSWORD, PASSWORD)[0]);
        } else {
            assertEquals("onSuccess", account(p, "getConfigurationForm", nick, user, phone, PASSWORD, PASSWORD)[0]);
            assertEquals("onSuccess", account(p, "createAccountWithCode", ImAccounts.codeFor(phone))[0]);
        }
        return p;
    }

    private static String other(String code) {
        // A four-digit code that always differs from the given one, so it is wrong whatever code
        // was issued.
        return code.equals("0000") ? "1111" : "0000";
    }

    private static byte[] download(String link) throws Exception {
        try (InputStream in = new URL(link).openStream()) {
            // Reads the whole body so uploaded files can be compared byte for byte with what was
            // sent.
            return in.readAllBytes();
        }
    }

    private static String post(String path, String json) throws Exception {
        // The HTTP port is fixed at 9090 here, unlike the IM port, which ImServerTest sets to 0.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9090/im/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String last(List<String> texts) {
        // Null when nothing was sent to the number, so a following endsWith throws and the test
        // fails.
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    @Test
    public void registrationWithAndWithoutAPhoneCodeAndTheServersRefusals() throws Exception {
        Phone p = phone();
        String plain = newUser();
        assertEquals("onSuccess", account(p, "createAccount", "小王", plain, PASSWORD, PASSWORD)[0]);
        // Registering the same name again, or the name of an existing fixed account, fails with
        // the same already-exists text.
        assertArrayEquals(new Object[] {"onFailed", "该用户已存在！"}, account(p, "createAccount", "小王", plain, PASSWORD, PASSWORD));
        assertArrayEquals(new Object[] {"onFailed", "该用户已存在！"},
                account(p, "createAccount", "张伟", "13800000001", PASSWORD, PASSWORD));
        // The name "_guest" is refused with the invalid-name text.
        assertArrayEquals(new Object[] {"onFailed", "该用户名无效！"}, account(p, "createAccount", "访客", "_guest", PASSWORD, PASSWORD));

        String withPhone = newUser();
        assertArrayEquals(new Object[] {"onFailed", "该手机号已被注册！"},
                account(p, "getConfigurationForm", "小李", withPhone, "13800000002", PASSWORD, PASSWORD));
        String phone = newPhone();
        assertEquals("onSuccess", account(p, "getConfigurationForm", "小李", withPhone, phone, PASSWORD, PASSWORD)[0]);
        String code = ImAccounts.codeFor(phone);
        // The issued code must be exactly four digits and must end the last SMS sent to that
        // number.
        assertTrue(code, code.matches("\\d{4}"));
        assertTrue(last(SmsGateway.sentTo(phone)).endsWith(code));
        // A wrong code fails first, and the right code still succeeds afterwards, so a failed
        // attempt does not use the code up.
        assertArrayEquals(new Object[] {"onFailed", "验证码不正确，请重新输入！"}, account(p, "createAccountWithCode", other(code)));
        assertEquals("onSuccess", account(p, "createAccountWithCode", code)[0]);
        // Once registered, the number is taken, so a second user asking for a code with it is
        // refused.
        assertArrayEquals(new Object[] {"onFailed", "该手机号已被注册！"},
                account(p, "getConfigurationForm", "小赵", newUser(), phone, PASSWORD, PASSWORD));

        loggedIn(plain, PASSWORD);
        loggedIn(withPhone, PASSWORD);
        Phone wrong = phone();
        // Phone.PASSWORD is not this account's password, so this login must answer onFailed.
        wrong.login(withPhone, Phone.PASSWORD);
        assertEquals("onFailed", wrong.next("onSuccess", "onFailed")[0]);
    }

    @Test
    public void nicknameAndPhoneChangesReachContactsAndMoveWhereSmsGo() throws Exception {
        String user = newUser();
        String oldPhone = newPhone();
        registered(user, "老名字", oldPhone);
        Phone a = loggedIn(user, PASSWORD);
        Phone contact = loggedIn("13800000004", Phone.PASSWORD);

        assertEquals("onSuccess", account(a, "updateNickName", "新名字", List.of("13800000004"))[0]);
        // A nickname change reaches the listed contact as onContactInfoUpdated(user, null, new
        // nick); the phone change below arrives as (user, new number, null).
        assertArrayEquals(new Object[] {"onContactInfoUpdated", user, null, "新名字"}, contact.next("onContactInfoUpdated"));

        assertArrayEquals(new Object[] {"onFailed", "该手机号已被注册！"},
                account(a, "getUpdatePhoneNumberVerificationCode", "13800000002"));
        String newPhone = newPhone();
        assertEquals("onSuccess", account(a, "getUpdatePhoneNumberVerificationCode", newPhone)[0]);
        String code = ImAccounts.codeFor(newPhone);
        // The wrong code is refused before the right one is used, and the right one then succeeds.
        assertArrayEquals(new Object[] {"onFailed", "验证码不正确，请重新输入！"},
                account(a, "updatePhoneNumWithVerificationCode", List.of("13800000004"), other(code)));
        assertEquals("onSuccess", account(a, "updatePhoneNumWithVerificationCode", List.of("13800000004"), code)[0]);
        assertArrayEquals(new Object[] {"onContactInfoUpdated", user, newPhone, null}, contact.next("onContactInfoUpdated"));

        // An SMS body sent to the user's account is texted to the new number as sender nick and
        // number, a colon, then the text; the old number gets nothing, and no IM message reaches
        // the user within 500 ms.
        contact.send(user, "SMSMessageBody", "到了吗");
        assertEquals("onSuccess", contact.next("onSuccess", "onError")[0]);
        assertEquals("13800000004(13800000004):到了吗", last(SmsGateway.sentTo(newPhone)));
        assertFalse(SmsGateway.sentTo(oldPhone).contains("13800000004(13800000004):到了吗"));
        assertNull("an SMS is not an IM message", a.next(500, "onReceivedChatMessage"));
    }

    @Test
    public void multiChatRichTextLocationVideoFileAndSystemMessagesArrive() throws Exception {
        Phone a = loggedIn("13800000001", Phone.PASSWORD);
        Phone b = loggedIn("13800000002", Phone.PASSWORD);
        Phone c = loggedIn("13800000004", Phone.PASSWORD);

        // The CMMessage constructor that takes a list of recipients makes one multi-chat message;
        // both recipients must get it with the sender's single guid.
        Object many = a.make("entity.CMMessage", List.of("13800000002", "13800000004"),
                a.make("entity.messagebody.TextMessageBody", "会议改到三点"));
        Phone.call(a.messages(), "sendMessage", many, a.listener("utils.CMChatListener$CMCallBack"));
        long guid = (Long) get(a.next("onSuccess", "onError")[1], "getGuid");
        assertTrue(guid > 0);
        for (Phone to : new Phone[] {b, c}) {
            Object got = to.next("onReceivedChatMessage")[1];
            assertEquals("13800000001", get(got, "getFrom"));
            assertEquals("会议改到三点", get(got, "getMessageBody", "getContent"));
            assertEquals(guid, get(got, "getGuid"));
        }

        a.send("13800000002", "RichTextMessageBody", "发布会", "http://example.com/launch", "周五下午", "http://example.com/i.png");
        assertEquals("onSuccess", a.next("onSuccess", "onError")[0]);
        Object rich = b.next("onReceivedChatMessage")[1];
        assertEquals(13, get(rich, "getContentType"));
        assertEquals(List.of("发布会", "http://example.com/launch", "周五下午", "http://example.com/i.png"),
                List.of(get(rich, "getMessageBody", "getTitle"), get(rich, "getMessageBody", "getWebSite"),
                        get(rich, "getMessageBody", "getSummary"), get(rich, "getMessageBody", "getIconUrl")));

        File dir = Files.createTempDirectory("im-kinds").toFile();
        File map = new File(dir, "map.png");
        // A real 300 by 200 PNG is written so the location's map image can be uploaded and
        // downloaded back byte for byte.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", map);
        a.send("13800000002", "LocationMessageBody", 28.68, 115.89, "南昌市红谷滩区", map.getPath());
        assertEquals("onSuccess", a.next("onSuccess", "onError")[0]);
        Object location = get(b.next("onReceivedChatMessage")[1], "getMessageBody");
        assertEquals(List.of(28.68, 115.89, "南昌市红谷滩区"),
                List.of(get(location, "getLatitude"), get(location, "getLongitude"), get(location, "getAddress")));
        // The receiver's original URI must serve exactly the bytes of the map file.
        assertArrayEquals(Files.readAllBytes(map.toPath()), download((String) get(location, "getOriginalUri")));

        File clip = new File(dir, "clip.mp4");
        byte[] video = new byte[20000];
        // Seed 2 makes the 20000 bytes the same every run; the receiver must see the file name,
        // duration 5 and length 20000 as a Long.
        new Random(2).nextBytes(video);
        Files.write(clip.toPath(), video);
        a.send("13800000002", "VideoMessageBody", clip, 5);
        assertEquals("onSuccess", a.next("onSuccess", "onError")[0]);
        Object videoBody = get(b.next("onReceivedChatMessage")[1], "getMessageBody");
        assertEquals(List.of("clip.mp4", 5, 20000L),
                List.of(get(videoBody, "getFileName"), get(videoBody, "getDuration"), get(videoBody, "getFileLength")));
        assertArrayEquals(video, download((String) get(videoBody, "getOriginalUri")));

        File notes = new File(dir, "notes.txt");
        Files.write(notes.toPath(), "会议纪要".getBytes(StandardCharsets.UTF_8));
        a.send("13800000002", "FileMessageBody", notes);
        assertEquals("onSuccess", a.next("onSuccess", "onError")[0]);
        Object file = b.next("onReceivedChatMessage")[1];
        assertEquals(6, get(file, "getContentType"));
        assertEquals("notes.txt", get(file, "getMessageBody", "getFileName"));
        // notes.length() is a long, so the body's file length must box to Long for equals to hold.
        assertEquals(notes.length(), get(file, "getMessageBody", "getFileLength"));
        assertArrayEquals(Files.readAllBytes(notes.toPath()), download((String) get(file, "getMessageBody", "getOriginalUri")));

        String id = post("pubacct/system", "{\"to\":[\"13800000001\"],\"type\":\"DEVELOPER_CENTER_PUSH\",\"title\":\"系统通知\","
                + "\"content\":\"今晚 <22:00> 升级\"}").replaceAll(".*\"msgid\":\"([^\"]+)\".*", "$1");
        Object system = a.next("onReceivedSystemMessage")[1];
        assertEquals(List.of("system", "DEVELOPER_CENTER_PUSH", id, "系统通知", "今晚 <22:00> 升级"),
                List.of(get(system, "getFrom"), get(system, "getType"), get(system, "getPacketId"), get(system, "getTitle"),
                        get(system, "getContent")));

        // With the receiver logged out, a news notice is kept and must arrive as a system message
        // on its next login.
        c.logout();
        post("pubacct/news", "{\"to\":[\"13800000004\"],\"type\":\"NOTICE\",\"content\":\"欢迎加入\"}");
        Object kept = loggedIn("13800000004", Phone.PASSWORD).next("onReceivedSystemMessage")[1];
        assertEquals(List.of("news", "NOTICE", "欢迎加入"), List.of(get(kept, "getFrom"), get(kept, "getType"), get(kept, "getContent")));
    }

    /** A system message without msg_content, and a developer-centre push without a content element, still arrive. */
    @Test
    public void systemMessagesWithoutTheirContentArrive() throws Exception {
        Phone a = loggedIn("13800000001", Phone.PASSWORD);
        // The from address uses the service name read from this phone's own copy of the config
        // class, so it is the value this SDK copy sees.
        String from = "system@pubacct." + a.type("CMChatConfig$ServerConfig").getField("xmppServiceName").get(null);
        // Each row holds the biz type, which is also used as the message id, the extra XML inside
        // msg, and the expected title; the NOTICE row has no msg_content and expects a null title.
        String[][] sent = {{"NOTICE", "", null},
                {"DEVELOPER_CENTER_PUSH", "<msg_content>" + escape("<push><title>通知</title></push>") + "</msg_content>", "通知"}};
        for (String[] m : sent) {
            // The msg XML is escaped once to sit as text in body, and the push XML inside
            // msg_content is escaped once more, so it is still text after body's content is parsed
            // as XML.
            a.deliver("<message type='chat' id='" + m[0] + "' from='" + from + "'><body>"
                    + escape("<msg><msgbiztype>" + m[0] + "</msgbiztype><msgid>" + m[0] + "</msgid>" + m[1] + "</msg>") + "</body></message>");
            Object[] got = a.next("onReceivedSystemMessage");
            assertNotNull(m[0] + " did not arrive", got);
            assertEquals(Arrays.asList(m[0], m[2]), Arrays.asList(get(got[1], "getPacketId"), get(got[1], "getTitle")));
        }
    }

    private static String escape(String xml) {
        // Ampersands are replaced first, so the entities added for < are not escaped again; only &
        // and < are replaced, which is enough for element text.
        return xml.replace("&", "&amp;").replace("<", "&lt;");
    }

    @Test
    public void offlinePullHistoryAndReadAcksComeFromWhatTheServerRouted() throws Exception {
        String sender = newUser();
        String reader = newUser();
        String outsider = newUser();
        // Three fresh accounts: the sender and reader exchange messages, and the outsider is later
        // refused group history.
        registered(sender, "发送人", null);
        registered(reader, "读者", null);
        registered(outsider, "外人", null);
        Phone a = loggedIn(sender, PASSWORD);

        // Twelve messages, two more than PULL_OVER, so the reader's login must bring a pull notice
        // instead of the messages themselves.
        int count = PULL_OVER + 2;
        for (int i = 1; i <= count; i++) {
            a.send(reader, "TextMessageBody", "第" + i + "条");
            assertEquals("onSuccess", a.next("onSuccess", "onError")[0]);
        }
        Phone b = loggedIn(reader, PASSWORD);
        Object[] pull = b.next("onReceivedToPullMessages");
        // The notice carries the newest message, the twelfth, and the count 12; its guid is kept
        // for the paging and the ack below.
        assertEquals(count, pull[2]);
        assertEquals("第" + count + "条", get(pull[1], "getMessageBody", "getContent"));
        long newest = (Long) get(pull[1], "getGuid");
        assertNull("the others are not written", b.next(500, "onReceivedChatMessage"));

        List<String> pulled = new ArrayList<>();
        long begin = newest;
        // Pages backwards from the newest guid, five at a time, until RequestedAll; each page's
        // last guid becomes the next begin, and the result must be messages 11 down to 1, without
        // the newest.
        while (true) {
            Phone.call(b.history(), "getChatMessages", b.make("entity.MessageHistory", sender, 5, begin, 0L, true, false),
                    b.listener("manager.HistoryMessageManager$HistoryMessageCallback"));
            Object[] answer = b.next("Success", "RequestedAll", "Error");
            if (answer[0].equals("RequestedAll")) {
                break;
            }
            assertEquals("Success", answer[0]);
            for (Object m : (List<?>) answer[1]) {
                pulled.add((String) get(m, "getMessageBody", "getContent"));
                assertEquals(sender, get(m, "getFrom"));
                begin = (Long) get(m, "getGuid");
            }
        }
        List<String> expected = new ArrayList<>();
        for (int i = count - 1; i >= 1; i--) {
            expected.add("第" + i + "条");
        }
        assertEquals(expected, pulled);
        // The same call with size 2 and the last two flags swapped, starting at the last guid
        // reached above, must answer messages 1 and 2 in ascending order.
        Phone.call(b.history(), "getChatMessages", b.make("entity.MessageHistory", sender, 2, begin, 0L, false, true),
                b.listener("manager.HistoryMessageManager$HistoryMessageCallback"));
        List<String> forward = new ArrayList<>();
        for (Object m : (List<?>) b.next("Success", "RequestedAll", "Error")[1]) {
            forward.add((String) get(m, "getMessageBody", "getContent"));
        }
        assertEquals(List.of("第1条", "第2条"), forward);

        // A read ack for the newest guid is sent through sendMessage; the sender gets it live, and
        // getAckMessages then maps reader to that guid for a null user and gives an empty map for
        // the outsider.
        Phone.call(b.messages(), "sendMessage", b.make("entity.AckMessage", sender, newest), callback(b));
        assertEquals("onSuccess", b.next("onSuccess", "onFailed")[0]);
        Object ack = a.next("onReceivedAckMessage")[1];
        assertEquals(List.of(reader, newest), List.of(get(ack, "getFrom"), get(ack, "getGuid")));
        Phone.call(a.history(), "getAckMessages", null, a.listener("manager.HistoryMessageManager$AckMessageCallback"));
        assertEquals(Map.of(reader, newest), a.next("Success", "Error")[1]);
        Phone.call(a.history(), "getAckMessages", outsider, a.listener("manager.HistoryMessageManager$AckMessageCallback"));
        assertEquals(Map.of(), a.next("Success", "Error")[1]);

        // One invitee is the reader and one a number with no account; the reader must be told of
        // the group before the two group texts are sent.
        HashMap<String, String> invited = new HashMap<>();
        invited.put(reader, "读者");
        invited.put("13900000004", "徐丽");
        String group = (String) get(Phone.call(a.groups(), "createGroup", "历史群", "暂无", "发送人", invited), "getGroupId");
        assertNotNull(b.next("onReceivedCreateGroupMessage"));
        for (String text : new String[] {"早上好", "九点开会"}) {
            // Chat type 1 addresses the group id instead of a user.
            a.send(1, group, "TextMessageBody", text);
            assertEquals("onSuccess", a.next("onSuccess", "onError")[0]);
        }
        Phone.call(b.history(), "getGroupChatMessages", b.make("entity.MessageHistory", group, 10, 0L, 0L, false, false),
                b.listener("manager.HistoryMessageManager$HistoryMessageCallback"));
        List<String> texts = new ArrayList<>();
        for (Object m : (List<?>) b.next("Success", "RequestedAll", "Error")[1]) {
            assertEquals(group, get(m, "getGroupInfo", "getGroupId"));
            // Entries of other content types are skipped; only type 0 entries are compared, as
            // sender nick, a colon and the text.
            if ((Integer) get(m, "getContentType") == 0) {
                texts.add(get(m, "getFromNick") + ":" + get(m, "getMessageBody", "getContent"));
            }
        }
        assertEquals(List.of("发送人:早上好", "发送人:九点开会"), texts);
        Phone c = loggedIn(outsider, PASSWORD);
        Phone.call(c.history(), "getGroupChatMessages", c.make("entity.MessageHistory", group, 10, 0L, 0L, false, false),
                c.listener("manager.HistoryMessageManager$HistoryMessageCallback"));
        // The outsider is not a group member, so group history answers Error with 403 and 0.
        assertArrayEquals(new Object[] {"Error", 403, 0}, c.next("Success", "RequestedAll", "Error"));
    }
}
