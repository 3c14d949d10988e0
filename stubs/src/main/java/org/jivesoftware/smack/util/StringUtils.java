/*
 * Stand-in for aSmack's StringUtils: XML escaping, random strings for packet ids, and the vendor
 * randomInt the SDK uses for room ids.
 */
package org.jivesoftware.smack.util;

import java.util.Random;

public final class StringUtils {

    private static final Random RANDOM = new Random();

    private StringUtils() {
    }

    public static CharSequence escapeForXML(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out;
    }

    /** length random letters and digits */
    public static String randomString(int length) {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return s.toString();
    }

    /** length random digits */
    public static String randomInt(int length) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(RANDOM.nextInt(10));
        }
        return s.toString();
    }
}
