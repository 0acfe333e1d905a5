/*
 * Stand-in for the SIP library the app was built with (package org.zoolu, short names kept):
 * a small working replacement written for this project. See README.md.
 */
package org.zoolu.b.c;

import org.zoolu.b.a.a;
import org.zoolu.b.a.b;
import org.zoolu.b.g.f;

import java.util.Timer;
import java.util.TimerTask;

import javax.sip.ClientTransaction;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Registers the provider's own address for a user at a registrar, and keeps renewing it.
 */
public class g implements f.Handler {

    final f provider;
    final b registrar;
    final a from;
    final a contact;
    final Credentials credentials;
    final h listener;
    Timer renewal;
    int expires;
    boolean challenged;

    public g(f provider, b registrar, a from, a contact, String user, String realm, String password, h listener) {
        this.provider = provider;
        this.registrar = registrar;
        this.from = from;
        // The contact argument is ignored in this stub: the registered contact is always this user
        // at the provider's own ip:port, unlike the library class, which registers the contact it
        // is given.
        this.contact = provider.d(user);
        this.credentials = new Credentials(user, realm, password);
        this.listener = listener;
    }

    /** Sets the realm of the credentials. */
    public void a(String realm) {
        credentials.realm = realm;
    }

    /** Registers for expires seconds, and again every renew seconds. */
    public synchronized void a(int expires, int renew) {
        b();
        renewal = new Timer("sip-registration", true);
        renewal.schedule(new TimerTask() {
            @Override
            public void run() {
                register(expires);
            }
        }, 0, renew * 1000L);
    }

    /** Unregisters (expires 0). */
    public void c() {
        b();
        register(0);
    }

    /** Stops renewing. */
    public synchronized void b() {
        if (renewal != null) {
            renewal.cancel();
            renewal = null;
        }
    }

    void register(int expires) {
        try {
            this.expires = expires;
            challenged = false;
            Request request = (Request) org.zoolu.b.f.f.a(provider, from, from, Request.REGISTER, null, null).message;
            request.setRequestURI(provider.uri(registrar));
            request.setHeader(f.headers.createContactHeader(provider.address(contact)));
            request.setHeader(f.headers.createExpiresHeader(expires));
            ClientTransaction transaction = provider.sip.getNewClientTransaction(request);
            transaction.setApplicationData(this);
            transaction.sendRequest();
        } catch (Exception ex) {
            listener.b(this, from, contact, "Unknown error: " + ex);
        }
    }

    @Override
    public void onResponse(ResponseEvent event) {
        Response response = event.getResponse();
        int status = response.getStatusCode();
        String result = status + " " + response.getReasonPhrase();
        if (status < 200) {
            return;
        }
        if (Credentials.isChallenge(status) && !challenged) {
            challenged = true;
            try {
                credentials.answer(provider, event);
                return;
            } catch (Exception ex) {
                result = "Unknown error: " + ex;
            }
        }
        if (status >= 200 && status < 300) {
            listener.a(this, from, contact, result);
        } else {
            listener.b(this, from, contact, result);
        }
    }

    @Override
    public void onTimeout() {
        listener.b(this, from, contact, "Timeout");
    }

    @Override
    public void onRequest(RequestEvent event) {
    }
}
