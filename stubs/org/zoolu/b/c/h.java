/*
 * Stand-in for the SIP library the app was built with (package org.zoolu, short names kept):
 * a small working replacement written for this project. See README.md.
 */
package org.zoolu.b.c;

import org.zoolu.b.a.a;

/** Hears how a registration went; result is the answer's status line, such as "403 Forbidden". */
public interface h {

    void a(g registration, a target, a contact, String result);

    void b(g registration, a target, a contact, String result);
}
