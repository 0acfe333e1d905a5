/*
 * Stand-in for the SIP library the app was built with (package org.zoolu, short names kept):
 * a small working replacement written for this project. See README.md.
 */
package org.zoolu.b.f;

import org.zoolu.b.e.m;
import org.zoolu.b.g.f;

import javax.sip.header.Header;
import javax.sip.message.Message;

/** A SIP message (request or response). */
public class e {

    public final Message message;

    public e(Message message) {
        this.message = message;
    }

    /** Adds a header, first or last. */
    public void a(m header, boolean top) {
        try {
            Header h = f.headers.createHeader(header.name, header.n());
            if (top) {
                message.addFirst(h);
            } else {
                message.addLast(h);
            }
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /** The header of that name, or null. */
    public m e(String name) {
        Header h = message.getHeader(name);
        if (h == null) {
            return null;
        }
        String text = h.toString();
        return new m(name, text.substring(text.indexOf(':') + 1).trim());
    }

    /** The body as text, or null. */
    public String body() {
        byte[] content = message.getRawContent();
        return content == null ? null : new String(content);
    }
}
