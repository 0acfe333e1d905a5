/*
 * Stand-in for the SIP library the app was built with (package org.zoolu, short names kept):
 * a small working replacement written for this project. See README.md.
 */
package org.zoolu.b.c;

import gov.nist.javax.sip.SipStackExt;
import gov.nist.javax.sip.clientauthutils.AccountManager;
import gov.nist.javax.sip.clientauthutils.UserCredentials;

import org.zoolu.b.g.f;

import javax.sip.ClientTransaction;
import javax.sip.ResponseEvent;
import javax.sip.message.Response;

/** A user's digest credentials, answering a 401 or 407 challenge once per request. */
class Credentials implements AccountManager, UserCredentials {

    final String user;
    String realm;
    final String password;

    Credentials(String user, String realm, String password) {
        this.user = user;
        this.realm = realm;
        this.password = password;
    }

    static boolean isChallenge(int status) {
        return status == Response.UNAUTHORIZED || status == Response.PROXY_AUTHENTICATION_REQUIRED;
    }

    /** Sends the challenged request again with credentials; the new transaction keeps the handler. */
    ClientTransaction answer(f provider, ResponseEvent challenge) throws Exception {
        ClientTransaction retry = ((SipStackExt) provider.stack).getAuthenticationHelper(this, f.headers)
                .handleChallenge(challenge.getResponse(), challenge.getClientTransaction(), provider.sip, 5);
        retry.setApplicationData(challenge.getClientTransaction().getApplicationData());
        retry.sendRequest();
        return retry;
    }

    @Override
    public UserCredentials getCredentials(ClientTransaction transaction, String challengeRealm) {
        return this;
    }

    @Override
    public String getUserName() {
        return user;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getSipDomain() {
        return realm;
    }
}
