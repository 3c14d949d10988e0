package com.selrilin.sdk.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import backend.Backend;

/** The IM jobs through the SDK as the app calls it, against the IM server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CMIMHelperTest {

    private final List<Phone> phones = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        System.setProperty("contact.server", "127.0.0.1");
        System.setProperty("backend.im.port", "0");
        Backend.start();
    }

    @After
    public void logoutAll() throws Exception {
        for (Phone phone : phones) {
            phone.logout();
        }
    }

    private Phone loggedIn(String mobile) throws Exception {
        Phone phone = Phone.online(mobile);
        phones.add(phone);
        return phone;
    }

    private static Object get(Object target, String... getters) throws Exception {
        for (String getter : getters) {
            target = Phone.call(target, getter);
        }
        return target;
    }

    @Test
    public void textReachesTheOtherUserWithTheGuidOfTheSendersReceipt() throws Exception {
        Phone a = loggedIn("13800000001");
        Phone b = loggedIn("13800000002");

        a.send("13800000002", "TextMessageBody", "你好 <b>&amp;");
        assertEquals(-1, a.next("onProgress")[2]);
        Object sent = a.next("onSuccess", "onError")[1];
        long guid = (Long) get(sent, "getGuid");
        assertTrue(guid > 0);

        Object received = b.next("onReceivedChatMessage")[1];
        assertEquals("13800000001", get(received, "getFrom"));
        assertEquals("你好 <b>&amp;", get(received, "getMessageBody", "getContent"));
        assertEquals(guid, get(received, "getGuid"));
    }

    @Test
    public void messageToAUserWhoLoggedOutArrivesAtTheNextLogin() throws Exception {
        Phone a = loggedIn("13800000001");
        Phone d = loggedIn("13800000004");
        d.logout();

        a.send("13800000004", "TextMessageBody", "离线消息");
        assertEquals("onSuccess", a.next("onSuccess", "onError")[0]);
        assertNull(d.next(1000, "onReceivedChatMessage"));

        Phone again = loggedIn("13800000004");
        assertEquals("离线消息", get(again.next("onReceivedChatMessage")[1], "getMessageBody", "getContent"));
    }

    @Test
    public void wrongPasswordFailsWithTheSdksMessage() throws Exception {
        Phone a = new Phone();
        phones.add(a);
        a.login("13800000001", "wrong_password");
        assertArrayEquals(new Object[] {"onFailed", "用户名或密码错误，请重新填写"}, a.next("onSuccess", "onFailed"));
    }

    @Test
    public void secondLoginOfTheSameUserEndsTheFirstWithConflict() throws Exception {
        Phone first = loggedIn("13800000005");
        loggedIn("13800000005");
        assertNotNull(first.next("onAccountConflict"));
    }

    @Test
    public void imageAndVoiceGoThroughTheFileServerAndDownloadAsSent() throws Exception {
        Phone a = loggedIn("13900000001");
        Phone b = loggedIn("13900000002");
        File dir = Files.createTempDirectory("im-test").toFile();
        File image = new File(dir, "photo.png");
        ImageIO.write(new BufferedImage(640, 320, BufferedImage.TYPE_INT_RGB), "png", image);
        File voice = new File(dir, "voice_3.amr");
        byte[] amr = new byte[3000];
        new Random(1).nextBytes(amr);
        Files.write(voice.toPath(), amr);

        a.send("13900000002", "ImageMessageBody", image);
        assertEquals("onSuccess", a.next("onSuccess", "onError")[0]);
        Object imageBody = get(b.next("onReceivedChatMessage")[1], "getMessageBody");
        assertArrayEquals(Files.readAllBytes(image.toPath()), download((String) get(imageBody, "getOriginalUri")));
        BufferedImage small = ImageIO.read(new URL((String) get(imageBody, "getSmallUri")));
        assertEquals(120, small.getWidth());

        a.send("13900000002", "AudioMessageBody", voice, 3);
        assertEquals("onSuccess", a.next("onSuccess", "onError")[0]);
        Object voiceBody = get(b.next("onReceivedChatMessage")[1], "getMessageBody");
        assertEquals(3, get(voiceBody, "getDuration"));
        assertArrayEquals(amr, download((String) get(voiceBody, "getOriginalUri")));
    }

    private static byte[] download(String link) throws Exception {
        try (InputStream in = new URL(link).openStream()) {
            return in.readAllBytes();
        }
    }
}
