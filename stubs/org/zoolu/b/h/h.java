/*
 * Stand-in for the SIP library the app was built with (package org.zoolu, short names kept):
 * a small working replacement written for this project. See README.md.
 */
package org.zoolu.b.h;

import org.zoolu.b.f.e;
import org.zoolu.b.g.f;

import java.util.Timer;
import java.util.TimerTask;

import javax.sip.ClientTransaction;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.message.Request;
import javax.sip.message.Response;

/** A client transaction: sends one request and tells its listener how it ended. */
public class h implements f.Handler {

    /** How long a final answer may take before the transaction times out. */
    static final long TIMEOUT_MS = 5000;
    static final Timer timer = new Timer("sip-transaction-timeout", true);

    final f provider;
    final e message;
    final i listener;
    boolean done = false;

    public h(f provider, e message, i listener) {
        this.provider = provider;
        this.message = message;
        this.listener = listener;
    }

    /** Sends the request. */
    public void a() {
        try {
            ClientTransaction transaction = provider.sip.getNewClientTransaction((Request) message.message);
            transaction.setApplicationData(this);
            transaction.sendRequest();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onTimeout();
            }
        }, TIMEOUT_MS);
    }

    @Override
    public synchronized void onResponse(ResponseEvent event) {
        Response response = event.getResponse();
        int status = response.getStatusCode();
        if (done) {
            return;
        }
        if (status < 200) {
            listener.a(this, new e(response));
            return;
        }
        done = true;
        if (status < 300) {
            listener.b(this, new e(response));
        } else {
            listener.c(this, new e(response));
        }
    }

    @Override
    public synchronized void onTimeout() {
        if (!done) {
            done = true;
            listener.a(this);
        }
    }

    @Override
    public void onRequest(RequestEvent event) {
    }
}
