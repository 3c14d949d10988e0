/*
 * Stand-in for javax.mail.Flags of the patched JavaMail the app was written against, which no
 * registry serves. It compiles into target/classes, ahead of android-mail on the class path, so it
 * replaces that jar's Flags. It has the members that the project and android-mail call, with
 * JavaMail's meaning, plus the patch's four: thisMultiPart, onlyFirst, firstPartCallback and
 * FirstPartCallBack. android-mail never fires the callback, so ReceiverMessage's own fallback reads
 * the first part of a multipart/mixed body.
 */
package javax.mail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

public class Flags implements Cloneable, Serializable {

    private static final long serialVersionUID = 6243590407214169028L;

    /** The multipart whose first part the patched getBodyPart(0) hands to the callback. */
    public static MimeMultipart thisMultiPart;

    /** While set, the patched getBodyPart(0) fires firstPartCallback. */
    public static boolean onlyFirst;

    public static FirstPartCallBack firstPartCallback;

    public interface FirstPartCallBack {
        void onReceiveBodyText(MimeBodyPart mimeBodyPart);
    }

    /** A system flag; the constants are the only instances. */
    public static final class Flag {
        public static final Flag ANSWERED = new Flag(0x01);
        public static final Flag DELETED = new Flag(0x02);
        public static final Flag DRAFT = new Flag(0x04);
        public static final Flag FLAGGED = new Flag(0x08);
        public static final Flag RECENT = new Flag(0x10);
        public static final Flag SEEN = new Flag(0x20);
        /** The folder lets clients set user flags. */
        public static final Flag USER = new Flag(0x80000000);

        private final int bit;

        private Flag(int bit) {
            this.bit = bit;
        }
    }

    private static final Flag[] SYSTEM = {Flag.ANSWERED, Flag.DELETED, Flag.DRAFT, Flag.FLAGGED,
            Flag.RECENT, Flag.SEEN, Flag.USER};

    private static final String[] SYSTEM_NAMES = {"\\Answered", "\\Deleted", "\\Draft", "\\Flagged",
            "\\Recent", "\\Seen", "\\*"};

    private int systemFlags;

    /** User flags keyed by their lower-case form; compared without case. */
    private Hashtable<String, String> userFlags;

    public Flags() {
    }

    public Flags(Flags flags) {
        systemFlags = flags.systemFlags;
        if (flags.userFlags != null) {
            userFlags = new Hashtable<String, String>(flags.userFlags);
        }
    }

    public Flags(Flag flag) {
        systemFlags = flag.bit;
    }

    public void add(Flag flag) {
        systemFlags |= flag.bit;
    }

    public void add(String flag) {
        if (userFlags == null) {
            userFlags = new Hashtable<String, String>(1);
        }
        userFlags.put(flag.toLowerCase(Locale.ENGLISH), flag);
    }

    public void add(Flags flags) {
        systemFlags |= flags.systemFlags;
        if (flags.userFlags != null) {
            for (String flag : flags.userFlags.values()) {
                add(flag);
            }
        }
    }

    public void remove(Flag flag) {
        systemFlags &= ~flag.bit;
    }

    public void remove(Flags flags) {
        systemFlags &= ~flags.systemFlags;
        if (userFlags != null && flags.userFlags != null) {
            userFlags.keySet().removeAll(flags.userFlags.keySet());
        }
    }

    public boolean contains(Flag flag) {
        return (systemFlags & flag.bit) != 0;
    }

    public boolean contains(String flag) {
        return userFlags != null && userFlags.containsKey(flag.toLowerCase(Locale.ENGLISH));
    }

    public boolean contains(Flags flags) {
        if ((flags.systemFlags & systemFlags) != flags.systemFlags) {
            return false;
        }
        if (flags.userFlags != null) {
            for (String key : flags.userFlags.keySet()) {
                if (userFlags == null || !userFlags.containsKey(key)) {
                    return false;
                }
            }
        }
        return true;
    }

    public Flag[] getSystemFlags() {
        List<Flag> set = new ArrayList<Flag>();
        for (Flag flag : SYSTEM) {
            if (contains(flag)) {
                set.add(flag);
            }
        }
        return set.toArray(new Flag[0]);
    }

    public String[] getUserFlags() {
        return userFlags == null ? new String[0] : userFlags.values().toArray(new String[0]);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Flags)) {
            return false;
        }
        Flags flags = (Flags) other;
        return flags.systemFlags == systemFlags && userKeys().equals(flags.userKeys());
    }

    @Override
    public int hashCode() {
        return systemFlags + userKeys().hashCode();
    }

    private Set<String> userKeys() {
        return userFlags == null ? Collections.<String>emptySet() : userFlags.keySet();
    }

    @Override
    public Object clone() {
        return new Flags(this);
    }

    /** The flags as IMAP writes them, e.g. "\Seen \Flagged work". */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < SYSTEM.length; i++) {
            if (contains(SYSTEM[i])) {
                s.append(s.length() == 0 ? "" : " ").append(SYSTEM_NAMES[i]);
            }
        }
        for (String flag : getUserFlags()) {
            s.append(s.length() == 0 ? "" : " ").append(flag);
        }
        return s.toString();
    }
}
