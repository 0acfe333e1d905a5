/*
 * Sends one custom OPCODE request to a remote host and passes what comes back to a SipCallBack as
 * a status code. The constructor binds the provider to the device's local address on a random port
 * between 4000 and 4999. sendOpcode builds the request and hands this object in with it, and the
 * overrides below report the result. The header-reading handler b reports status 3000 with seven
 * header values. c, which logs a failure response, reports 3001, and the one-argument a reports
 * 3002, both with every string null.
 */
package com.prirara.zeo.sip;

import android.util.Log;

import com.prirara.zeo.logging.Logger;
import com.prirara.zeo.logging.LoggerFactory;
import com.prirara.zeo.ui.generic.AppConfig;
import com.prirara.zeo.utils.MiscUtils;

import org.zoolu.b.e.m;
import org.zoolu.b.f.e;
import org.zoolu.b.g.f;
import org.zoolu.b.h.h;
import org.zoolu.b.h.i;

public class OpcodeClient implements i {
    Logger logger = LoggerFactory.getLogger(OpcodeClient.class);
    SipCallBack callBack;
    /**
     * Every request names this fixed address as its originator, whatever remoteIp is.
     */
    org.zoolu.b.a.a opcodeUri = new org.zoolu.b.a.a("opcode@provider.example");
    f provider;

    public OpcodeClient(SipCallBack callBack) {
        this.callBack = callBack;
        String localIp = MiscUtils.getLocalIpAddress(true);
        int localPort = MiscUtils.randomInRange( 4000,  4999);
        provider = new f(localIp, localPort);
    }

    public void stop() {
        provider.a();
    }

    public void sendOpcode(String remoteIp, String opcode) {
        //Now setup the message to be sent to the opcode server
        org.zoolu.b.a.b targetUri = new org.zoolu.b.a.b(opcode, remoteIp);
        // The opcode value reaches the request only through the target built from it and remoteIp,
        // because the body below is the fixed text "opcode".
        org.zoolu.b.a.a to = new org.zoolu.b.a.a(targetUri);

        e message = org.zoolu.b.f.f.a(
                provider,
                to,                //Target
                opcodeUri,        //Originator of message
                "OPCODE",           //Adding customized message name
                "text/plain",       //Message content type
                "opcode"         //Message content
        );
        // These four headers carry fixed values. Compared with what SipCall sends, obver and build
        // differ here ("out0" and "1000" against "0" and "1001"), and no fd header is added.
        message.a(new m("mparam", "001:bbxxxx:16"), false);
        message.a(new m("obver", "out0"), false);
        message.a(new m("os", "android"), false);
        message.a(new m("build", "1000"), false);

        // Passing this makes the overrides below the handlers for this request's outcome.
        h messageSender = new h(provider, message, this);
        messageSender.a();

    }

    @Override
    public void a(h transaction) {
        // Status 3002 carries no data, so all seven strings are null.
        callBack.udpFethCallback(3002,null,null,null,null,null,null,null);
    }

    @Override
    public void a(h transaction, e response) {
        Log.e("MessageListner","onTransProvisionalResponse ***************");
    }

    @Override
    public void b(h transaction, e response) {

        // Each value is taken from the response header of the same name, so the server must send
        // out, bal, si, hd, ft and dp.
        String out =  response.e("out").n();
        String bal =  response.e("bal").n();
        String si = response.e("si").n();
        String hd = response.e("hd").n();
        String ft = response.e("ft").n();
        String dp = response.e("dp").n();
        // ptime may be missing; it is then forwarded as null.
        m ptimeHeader = response.e("ptime");
        String ptime = ptimeHeader == null ? null : ptimeHeader.n();
        if (AppConfig.debug)
            logger.errorWithTag("********************************","-"+out+" / "+bal+" / "+si+" / "+hd+"/ "+ft);
        // The values go out in the order of the udpFethCallback signature: out, bal, si, hd, ft,
        // dp, ptime.
        callBack.udpFethCallback(3000,out,bal,si,hd,ft,dp,ptime);

    }

    @Override
    public void c(h transaction, e response) {
        //Handle what to happen if UDP call failed
        if (AppConfig.debug) {
            logger.errorWithTag("********************************", "-  onTransFailureResponse ");
        }
        // A failure gives status 3001 with all seven strings null, the same shape as status 3002.
        callBack.udpFethCallback(3001, null, null, null, null, null, null, null);
    }
}
