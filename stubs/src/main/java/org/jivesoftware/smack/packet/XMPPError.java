/*
 * Stand-in for aSmack's XMPPError: a stanza error's condition (e.g. "recipient-unavailable") and
 * optional text.
 */
package org.jivesoftware.smack.packet;

public class XMPPError {

    private final String condition;
    private final String text;

    public XMPPError(Condition condition, String text) {
        this(condition.toString(), text);
    }

    public XMPPError(String condition, String text) {
        this.condition = condition;
        this.text = text;
    }

    public String getCondition() {
        return condition;
    }

    /** The text when there is one, else the condition. */
    public String toString() {
        // Smack's toString starts with the condition and appends any text; here text hides the
        // condition.
        return text != null ? text : condition;
    }

    public static class Condition {

        public static final Condition not_allowed = new Condition("not-allowed");

        private final String value;

        private Condition(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }
    }
}
