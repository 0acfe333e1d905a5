/*
 * Stand-in for the SIP library the app was built with (package org.zoolu, short names kept):
 * a small working replacement written for this project. See README.md.
 */
package org.zoolu.b.c;

/** A call listener that does nothing; subclasses take the events they need. */
public class c implements d {

    @Override
    public void a(a call, org.zoolu.b.f.e response) {
    }

    @Override
    public void b(a call, org.zoolu.b.f.e response) {
    }

    @Override
    public void a(a call, String reason, org.zoolu.b.f.e response) {
    }

    @Override
    public void b(a call, String reason, org.zoolu.b.f.e response) {
    }

    @Override
    public void c(a call, org.zoolu.b.f.e request) {
    }

    @Override
    public void d(a call, org.zoolu.b.f.e response) {
    }

    @Override
    public void e(a call, org.zoolu.b.f.e request) {
    }
}
