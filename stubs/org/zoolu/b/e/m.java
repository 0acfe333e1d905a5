/*
 * Stand-in for the SIP library the app was built with (package org.zoolu, short names kept):
 * a small working replacement written for this project. See README.md.
 */
package org.zoolu.b.e;

/** A header: its name and value. */
public class m {

    public final String name;
    final String value;

    public m(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** The value. */
    public String n() {
        return value;
    }
}
