/*
 * Stand-in for aSmack's org.apache.harmony.javax.security.sasl.SaslException (aSmack's rename of
 * javax.security.sasl.SaslException): thrown by XMPPConnection.login when the server refuses the
 * credentials.
 */
package org.apache.harmony.javax.security.sasl;

import java.io.IOException;

public class SaslException extends IOException {

    public SaslException(String detail) {
        super(detail);
    }
}
