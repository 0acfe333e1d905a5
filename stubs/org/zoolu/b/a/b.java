/*
 * Stand-in for the SIP library the app was built with (package org.zoolu, short names kept):
 * a small working replacement written for this project. See README.md.
 */
package org.zoolu.b.a;

/** SIP URL: sip:user@host[:port]. */
public class b {

    final String user;
    final String host;

    /** From "sip:user@host:port", "user@host:port" or "host:port". */
    public b(String text) {
        String rest = text.startsWith("sip:") ? text.substring(4) : text;
        int at = rest.indexOf('@');
        user = at < 0 ? null : rest.substring(0, at);
        host = rest.substring(at + 1);
    }

    /** host may carry ":port". */
    public b(String user, String host) {
        this.user = user;
        this.host = host;
    }

    /** The user part. */
    public String a() {
        return user;
    }

    @Override
    public String toString() {
        return "sip:" + (user == null ? "" : user + "@") + host;
    }
}
