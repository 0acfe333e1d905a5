/*
 * Stand-in for the SIP library the app was built with (package org.zoolu, short names kept):
 * a small working replacement written for this project. See README.md.
 */
package org.zoolu.b.c;

import org.zoolu.b.g.f;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * An outgoing call with digest authentication and DTMF by INFO. When the local SDP changed
 * after the offer (the media was set up on the answer), the ACK carries it.
 */
public class e extends a implements f.Handler {

    static final int CALLING = 1, RINGING = 2, ACTIVE = 3, CLOSED = 4;

    final Credentials credentials;
    ClientTransaction invite;
    Dialog dialog;
    String offer;
    int state = 0;
    boolean challenged;

    public e(f provider, org.zoolu.b.a.a from, String user, String realm, String password, d listener) {
        super(provider, listener);
        this.credentials = new Credentials(user, realm, password);
    }

    /** Places the call with this INVITE. */
    public synchronized void a(org.zoolu.b.f.e message) {
        Request request = (Request) message.message;
        offer = message.body();
        if (localSdp == null) {
            localSdp = offer;
        }
        provider.calls.put(((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId(), this);
        try {
            invite = provider.sip.getNewClientTransaction(request);
            invite.setApplicationData(this);
            state = CALLING;
            invite.sendRequest();
        } catch (Exception ex) {
            state = CLOSED;
            listener.b(this, "Unknown error: " + ex, null);
        }
    }

    @Override
    public synchronized void onResponse(ResponseEvent event) {
        Response response = event.getResponse();
        int status = response.getStatusCode();
        org.zoolu.b.f.e message = new org.zoolu.b.f.e(response);
        String method = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod();
        if (Request.BYE.equals(method) && status >= 200) {
            state = CLOSED;
            listener.d(this, message);
        }
        if (!Request.INVITE.equals(method) || state == CLOSED || state == ACTIVE) {
            return;
        }
        if (status == 180 || status == 183) {
            state = RINGING;
            if (status == 180) {
                listener.b(this, message);
            } else {
                listener.a(this, message);
            }
        } else if (status >= 200 && status < 300) {
            remoteSdp = message.body();
            dialog = event.getDialog();
            state = ACTIVE;
            listener.a(this, response.getReasonPhrase(), message);
            ack(response);
        } else if (Credentials.isChallenge(status) && !challenged) {
            challenged = true;
            try {
                invite = credentials.answer(provider, event);
            } catch (Exception ex) {
                refused("Unknown error: " + ex, message);
            }
        } else if (status >= 300) {
            refused(response.getReasonPhrase(), message);
        }
    }

    private void refused(String reason, org.zoolu.b.f.e message) {
        state = CLOSED;
        listener.b(this, reason, message);
    }

    private void ack(Response response) {
        try {
            Request ack = dialog.createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber());
            if (localSdp != null && !localSdp.equals(offer)) {
                ack.setContent(localSdp, f.headers.createContentTypeHeader("application", "sdp"));
            }
            dialog.sendAck(ack);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public synchronized void onTimeout() {
        if (state == CALLING || state == RINGING) {
            refused("Timeout", null);
        }
    }

    @Override
    public synchronized void onRequest(RequestEvent event) {
        String method = event.getRequest().getMethod();
        if (Request.ACK.equals(method)) {
            return;
        }
        provider.answer(event, Response.OK);
        if (Request.BYE.equals(method) && state != CLOSED) {
            state = CLOSED;
            listener.e(this, new org.zoolu.b.f.e(event.getRequest()));
        } else if (Request.CANCEL.equals(method) && state != CLOSED) {
            state = CLOSED;
            listener.c(this, new org.zoolu.b.f.e(event.getRequest()));
        }
    }

    /** Whether the call is answered. */
    public boolean e() {
        return state == ACTIVE;
    }

    /** Whether the INVITE is out with no answer yet. */
    public boolean c() {
        return state == CALLING;
    }

    /** Whether the call is ringing or in progress. */
    public boolean d() {
        return state == RINGING;
    }

    /** Sends a DTMF digit in an INFO. */
    public synchronized void a(char digit, int duration) {
        inDialog(Request.INFO, "Signal=" + digit + "\r\nDuration=" + duration + "\r\n");
    }

    /** Hangs up: CANCEL before the answer, BYE after. */
    public synchronized void j() {
        try {
            if (state == CALLING || state == RINGING) {
                provider.sip.getNewClientTransaction(invite.createCancel()).sendRequest();
            } else if (state == ACTIVE) {
                inDialog(Request.BYE, null);
            }
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private void inDialog(String method, String dtmf) {
        try {
            Request request = dialog.createRequest(method);
            if (dtmf != null) {
                request.setContent(dtmf, f.headers.createContentTypeHeader("application", "dtmf-relay"));
            }
            ClientTransaction transaction = provider.sip.getNewClientTransaction(request);
            transaction.setApplicationData(this);
            dialog.sendRequest(transaction);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
