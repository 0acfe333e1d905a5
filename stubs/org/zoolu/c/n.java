/*
 * Stand-in for the SIP library the app was built with (package org.zoolu, short names kept):
 * a small working replacement written for this project. See README.md.
 */
package org.zoolu.c;

/** Reads a text word by word (words are parted by white space). */
public class n {

    final String text;
    int at = 0;

    public n(String text) {
        this.text = text;
    }

    /** Skips the next word. */
    public n z() {
        A();
        return this;
    }

    /** The next word, or "" at the end. */
    public String A() {
        while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
            at++;
        }
        int start = at;
        while (at < text.length() && !Character.isWhitespace(text.charAt(at))) {
            at++;
        }
        return text.substring(start, at);
    }
}
