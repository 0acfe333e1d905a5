/*
 * Stand-in for the SIP library the app was built with (package org.zoolu, short names kept):
 * a small working replacement written for this project. See README.md.
 */
package org.zoolu.a;

/** SDP attribute line, a=name:value. */
public class a {

    final String name;
    final String value;

    public a(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return "a=" + name + (value == null ? "" : ":" + value) + "\r\n";
    }
}
