/*
 * Stand-in for the SIP library the app was built with (package org.zoolu, short names kept):
 * a small working replacement written for this project. See README.md.
 */
package org.zoolu.a;

import java.util.Vector;

/** SDP session descriptor: session lines, then the media descriptors. */
public class i {

    final Vector<String> sessionLines = new Vector<>();
    final Vector<c> media = new Vector<>();

    /** Parses an SDP text. */
    public i(String text) {
        d field = null;
        Vector attributes = null;
        for (String line : text.split("\r?\n")) {
            if (line.startsWith("m=")) {
                String[] words = line.substring(2).trim().split(" +");
                Vector formats = new Vector();
                for (int n = 3; n < words.length; n++) {
                    formats.add(words[n]);
                }
                field = new d(words[0], Integer.parseInt(words[1]), 0, words[2], formats);
                attributes = new Vector();
                media.add(new c(field, attributes));
            } else if (line.startsWith("a=") && field != null) {
                int colon = line.indexOf(':');
                attributes.add(colon < 0 ? new a(line.substring(2), null)
                        : new a(line.substring(2, colon), line.substring(colon + 1)));
            } else if (!line.isEmpty() && field == null) {
                sessionLines.add(line);
            }
        }
    }

    /** A new session of owner at address. */
    public i(String owner, String address) {
        this("v=0\r\no=" + owner + " 0 0 IN IP4 " + address + "\r\ns=-\r\nc=IN IP4 " + address + "\r\nt=0 0\r\n");
    }

    /** Adds a media line with its attributes. */
    public void a(d mediaField, Vector attributes) {
        media.add(new c(mediaField, attributes));
    }

    /** The descriptor of the first media line of that media, or null. */
    public c a(String mediaName) {
        for (c descriptor : media) {
            if (descriptor.a().a().equals(mediaName)) {
                return descriptor;
            }
        }
        return null;
    }

    /** The connection field, "c=IN IP4 address". */
    public String c() {
        for (String line : sessionLines) {
            if (line.startsWith("c=")) {
                return line;
            }
        }
        return null;
    }

    /** Every media descriptor. */
    public Vector<c> e() {
        return media;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (String line : sessionLines) {
            text.append(line).append("\r\n");
        }
        for (c descriptor : media) {
            text.append(descriptor);
        }
        return text.toString();
    }
}
