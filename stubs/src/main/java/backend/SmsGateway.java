/*
 * Part of the backend stand-in (see Backend): stands in for the SMS gateway that sends sign-up
 * check codes. It keeps the last code issued for each mobile and prints it, so a user (or a test,
 * through codeFor) can type it. Other texts (the IM server's verification codes and the IM
 * messages it relays as SMS) go out through send: printed, and listed by sentTo.
 */
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SmsGateway {

    private static final Map<String, String> CODES = new ConcurrentHashMap<>();

    /** mobile to the texts sent to it, oldest first */
    private static final Map<String, List<String>> SENT = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();

    void issue(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        CODES.put(mobile, code);
        System.out.println("[sms] check code for " + mobile + ": " + code);
    }

    /** True once for the code last issued to mobile. */
    boolean check(String mobile, String code) {
        return code.equals(CODES.get(mobile)) && CODES.remove(mobile, code);
    }

    /** The code last issued to mobile and not used yet, or null. */
    public static String codeFor(String mobile) {
        return CODES.get(mobile);
    }

    /** Sends a text to a mobile: printed and kept. */
    static void send(String mobile, String text) {
        SENT.computeIfAbsent(mobile, m -> Collections.synchronizedList(new ArrayList<>())).add(text);
        System.out.println("[sms] to " + mobile + ": " + text);
    }

    /** The texts sent to mobile through send, oldest first. */
    public static List<String> sentTo(String mobile) {
        List<String> sent = SENT.get(mobile);
        if (sent == null) {
            return new ArrayList<>();
        }
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }
}
