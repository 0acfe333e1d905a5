/*
 * Stand-in for the SIP library the app was built with (package org.zoolu, short names kept):
 * a small working replacement written for this project. See README.md.
 */
package org.zoolu.b.f;

import org.zoolu.b.a.a;
import org.zoolu.b.a.b;

import java.util.Collections;

import javax.sip.message.Request;

/** Makes requests. */
public class f {

    /** A request of that method from a dialog's first transaction, with a text body. */
    public static e a(org.zoolu.b.g.f provider, a to, a from, String method, String contentType, String body) {
        return new e(request(provider, to.a(), to, from, method, contentType, body));
    }

    /** An INVITE carrying an SDP offer. */
    public static e a(org.zoolu.b.g.f provider, b requestUri, a to, a from, a contact, String sdp) {
        Request invite = request(provider, requestUri, to, from, Request.INVITE, "application/sdp", sdp);
        invite.setHeader(org.zoolu.b.g.f.headers.createContactHeader(provider.address(contact)));
        return new e(invite);
    }

    static Request request(org.zoolu.b.g.f provider, b requestUri, a to, a from, String method,
                           String contentType, String body) {
        try {
            javax.sip.header.HeaderFactory h = org.zoolu.b.g.f.headers;
            Request request = org.zoolu.b.g.f.messages.createRequest(provider.uri(requestUri), method,
                    provider.sip.getNewCallId(), h.createCSeqHeader(1L, method),
                    h.createFromHeader(provider.address(from), Long.toHexString(System.nanoTime())),
                    h.createToHeader(provider.address(to), null),
                    Collections.singletonList(h.createViaHeader(provider.ip, provider.port, "udp", null)),
                    h.createMaxForwardsHeader(70));
            if (body != null) {
                String[] type = contentType.split("/");
                request.setContent(body, h.createContentTypeHeader(type[0], type[1]));
            }
            provider.route(request);
            return request;
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }
    }
}
