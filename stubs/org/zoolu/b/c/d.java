/*
 * Stand-in for the SIP library the app was built with (package org.zoolu, short names kept):
 * a small working replacement written for this project. See README.md.
 */
package org.zoolu.b.c;

/** Hears what happens to a call. */
public interface d {

    /** 183 Session Progress. */
    void a(a call, org.zoolu.b.f.e response);

    /** 180 Ringing. */
    void b(a call, org.zoolu.b.f.e response);

    /** Answered (2xx). */
    void a(a call, String reason, org.zoolu.b.f.e response);

    /** Refused (300 and above), or no answer. */
    void b(a call, String reason, org.zoolu.b.f.e response);

    /** The peer cancelled. */
    void c(a call, org.zoolu.b.f.e request);

    /** Our BYE was answered. */
    void d(a call, org.zoolu.b.f.e response);

    /** The peer hung up (BYE). */
    void e(a call, org.zoolu.b.f.e request);
}
