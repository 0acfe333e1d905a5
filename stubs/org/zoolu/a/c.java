/*
 * Stand-in for the SIP library the app was built with (package org.zoolu, short names kept):
 * a small working replacement written for this project. See README.md.
 */
package org.zoolu.a;

import java.util.Vector;

/** SDP media descriptor: a media field and its attributes. */
public class c {

    final d media;
    final Vector attributes;

    c(d media, Vector attributes) {
        this.media = media;
        this.attributes = attributes;
    }

    public d a() {
        return media;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(media.toString());
        for (Object attribute : attributes) {
            text.append(attribute);
        }
        return text.toString();
    }
}
