/*
 * Registers one user and maps each outcome to a registrationCallback code. The constructor builds
 * the provider on the local address with a random port between 2000 and 2999, sets the proxy, and
 * creates the registration with this object, so results arrive in a and b. a reports 3010. b sorts
 * failures by the text of the result. unregister and shutdown clear the registering flag first, so
 * failures that follow are not reported.
 */
package com.prirara.zeo.sip;

import com.prirara.zeo.logging.Logger;
import com.prirara.zeo.logging.LoggerFactory;
import com.prirara.zeo.utils.MiscUtils;

import org.zoolu.b.c.g;
import org.zoolu.b.c.h;
import org.zoolu.b.g.f;

public class SipRegistration implements h {

    Logger logger = LoggerFactory.getLogger(SipRegistration.class);
    String user;
    String password;
    String domain;
    String proxy;
    String realm;
    f sipProvider;
    g registration;
    SipCallBack callBack;
    /**
     * Once cleared by unregister or shutdown it never becomes true again in this class.
     */
    boolean registering = true;

    public SipRegistration(String user, String password, String domain, String proxy, String realm, SipCallBack callBack) {
        this.user = user;
        this.password = password;
        this.domain = domain;
        this.proxy = proxy;
        this.realm = realm;
        this.callBack = callBack;
        org.zoolu.b.a.b target = new org.zoolu.b.a.b(domain);
        org.zoolu.b.a.a fromUri = new org.zoolu.b.a.a(user + "@" + domain);
        org.zoolu.b.a.a contactUri = new org.zoolu.b.a.a(user + "@" + domain);
        //Setup the SIP provider here.
        sipProvider = new f(MiscUtils.getLocalIpAddress(true), MiscUtils.randomInRange( 2000,2999));
        sipProvider.a(new org.zoolu.b.a.b(proxy));
        registration = new g(sipProvider, target, fromUri, contactUri, user, null, password, this);
        registration.a(realm);
    }

    public void refresh() {
        registration.a(90, 90);
    }

    @Override
    public void a(g reg, org.zoolu.b.a.a target, org.zoolu.b.a.a contact, String result) {
        logger.verbose( "onRegistrationSuccess : " + result);
        callBack.registrationCallback(3010,result);
    }

    public void unregister( ) {
        // Cleared before the two calls below, so any failure they trigger is dropped instead of
        // reported.
        registering = false;
        registration.c();
        registration.b();
    }

    @Override
    public void b(g reg, org.zoolu.b.a.a target, org.zoolu.b.a.a contact, String result) {
        logger.verbose("onRegistrationFailure " + result + "--" + registering);
        if (registering == true) {
            // Tests run in this order and the first match wins. "404 Not Found" gives 3011, and a
            // text holding both "500" and "timeout" gives 3012, not 3020.
            if (result.contains("403") || result.startsWith("403")||result.startsWith("404")||result.contains("404")) {
                callBack.registrationCallback(3011, result);
            } else if (result.contains("520")) {
                // 520, 521 and 522 pass through as their own codes. SipCall reports the same three
                // codes for "Contact Admin", "Reset" and "Limit Exceed".
                callBack.registrationCallback(520, result);
            } else if (result.contains("521")) {
                callBack.registrationCallback(521, result);
            } else if (result.contains("522")) {
                callBack.registrationCallback(522, result);
            }else if (result.contains("487") ||result.contains("Timeout") ||result.contains("timeout")) {
                callBack.registrationCallback(3012, result);
            } else if (result.contains("500")) {
                callBack.registrationCallback(3020, result);
            }else {
                // Any text matching none of the checks above gives 3021.
                callBack.registrationCallback(3021, result);
            }
        }
    }

    public void shutdown() {
        // The flag is cleared first so that failures reported during teardown are ignored.
        registering = false;
        sipProvider.a();
    }
}
