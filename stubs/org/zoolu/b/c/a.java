/*
 * Stand-in for the SIP library the app was built with (package org.zoolu, short names kept):
 * a small working replacement written for this project. See README.md.
 */
package org.zoolu.b.c;

import org.zoolu.b.g.f;

/** A call's endpoint, listener and session descriptions. */
public class a {

    protected final f provider;
    protected final d listener;
    String localSdp;
    String remoteSdp;

    a(f provider, d listener) {
        this.provider = provider;
        this.listener = listener;
    }

    /** The remote SDP. */
    public String h() {
        return remoteSdp;
    }

    /** The local SDP. */
    public String g() {
        return localSdp;
    }

    /** Sets the local SDP. */
    public void a(String sdp) {
        localSdp = sdp;
    }
}
