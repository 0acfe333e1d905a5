/*
 * Stand-in for the SIP library the app was built with (package org.zoolu, short names kept):
 * a small working replacement written for this project. See README.md.
 */
package org.zoolu.a;

import java.util.Vector;

/** SDP media field, m=media port protocol formats. */
public class d {

    final String media;
    final int port;
    final String protocol;
    final Vector formats;

    public d(String media, int port, int numberOfPorts, String protocol, Vector formats) {
        this.media = media;
        this.port = port;
        this.protocol = protocol;
        this.formats = formats;
    }

    /** The media, such as "audio". */
    public String a() {
        return media;
    }

    /** The port. */
    public int b() {
        return port;
    }

    /** The payload formats, in the order given. */
    public Vector c() {
        return formats;
    }

    @Override
    public String toString() {
        StringBuilder line = new StringBuilder("m=" + media + " " + port + " " + protocol);
        for (Object format : formats) {
            line.append(' ').append(format);
        }
        return line.append("\r\n").toString();
    }
}
