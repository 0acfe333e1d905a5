/*
 * Stand-in for the SIP library the app was built with (package org.zoolu, short names kept):
 * a small working replacement written for this project. See README.md.
 */
package org.zoolu.b.a;

/** Name address: an optional display name and a SIP URL. */
public class a {

    b url;
    String name;

    public a(String text) {
        this(new b(text));
    }

    public a(b url) {
        this.url = url;
    }

    public a(a other) {
        this.url = other.url;
        this.name = other.name;
    }

    public b a() {
        return url;
    }

    /** Sets the display name. */
    public void a(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return (name == null ? "" : "\"" + name + "\" ") + "<" + url + ">";
    }
}
