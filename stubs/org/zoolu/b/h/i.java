/*
 * Stand-in for the SIP library the app was built with (package org.zoolu, short names kept):
 * a small working replacement written for this project. See README.md.
 */
package org.zoolu.b.h;

import org.zoolu.b.f.e;

/** Hears how a client transaction ends. */
public interface i {

    /** No final answer in time. */
    void a(h transaction);

    /** A provisional (1xx) answer. */
    void a(h transaction, e response);

    /** A success (2xx) answer. */
    void b(h transaction, e response);

    /** A failure (300 and above) answer. */
    void c(h transaction, e response);
}
