/*
 * Part of the backend stand-in (see Backend): stands in for the SMS gateway that sends sign-up
 * check codes. It keeps the last code issued for each mobile and prints it, so a user (or a test,
 * through codeFor) can type it.
 */
package backend;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SmsGateway {

    private static final Map<String, String> CODES = new ConcurrentHashMap<>();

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
}
