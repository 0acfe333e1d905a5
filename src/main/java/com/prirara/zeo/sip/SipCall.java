/*
 * Places one outgoing call at a time, runs its audio and reports progress to a SipCallBack. The
 * constructor builds a provider on the local address with a random port between 5000 and 5999,
 * sets the proxy on it, and prepares a default SDP offer that lists every supported payload type.
 * makeCall rebuilds that offer, adds the opcode headers and sends it through a new currentCall
 * created with this object. The progress and connected handlers call startMedia, which re-offers
 * only the codec found in the remote SDP and starts one RTP path. The failure, cancel, close and
 * bye handlers call stopMedia instead.
 */
package com.prirara.zeo.sip;

import android.content.Context;
import android.util.Log;

import com.prirara.zeo.logging.Logger;
import com.prirara.zeo.logging.LoggerFactory;
import com.prirara.zeo.media.AudioRouter;
import com.prirara.zeo.media.BluetoothHelper;
import com.prirara.zeo.media.RtpCallSession;
import com.prirara.zeo.media.RtpStream;
import com.prirara.zeo.codec.CallSetup;
import com.prirara.zeo.codec.Codec;
import com.prirara.zeo.service.SipSettings;
import com.prirara.zeo.utils.MiscUtils;

import java.util.Enumeration;
import java.util.Vector;

import org.zoolu.a.i;
import org.zoolu.b.c.d;
import org.zoolu.b.c.e;
import org.zoolu.b.e.m;
import org.zoolu.b.g.f;
import org.zoolu.c.n;

public class SipCall extends org.zoolu.b.c.c implements d {

    Logger logger = LoggerFactory.getLogger(SipCall.class);
    protected e currentCall = null;
    String user;
    String password;
    String domain;
    String proxy;
    String opcode;
    /**
     * The local SDP text. createSdpOffer resets it, buildSdp appends the audio line, and getSdp
     * returns it.
     */
    String sessionDescription;
    f sipProvider;
    org.zoolu.b.a.a fromUri;

    org.zoolu.b.a.a contactUri;
    SipSettings service;
    /**
     * Set by the first startMedia and not cleared anywhere in this class, so at most one stream is
     * ever created per SipCall instance.
     */
    boolean started = false;

    /**
     * audioSession is used when dp mode is off and rtpSession when it is on. stopMedia stops
     * whichever exists and nulls it.
     */
    RtpStream audioSession = null;
    RtpCallSession rtpSession = null;
    SipCallBack callBack;
    Context context = null;
    public SipCall(String user, String password, String domain, String proxy, String opcode, SipCallBack callBack, Context context) {
        super();
        this.user = user;
        this.password = password;
        this.domain = domain;
        this.proxy = proxy;
        this.opcode = opcode;
        this.callBack = callBack;
        this.context = context;
        org.zoolu.b.a.b target = new org.zoolu.b.a.b(domain);
        fromUri = new org.zoolu.b.a.a(user + "@" + domain);
        contactUri = new org.zoolu.b.a.a(user + "@" + domain);
        //Setup the SIP provider here.
        sipProvider = new f(MiscUtils.getLocalIpAddress(true), MiscUtils.randomInRange( 5000,5999));
        sipProvider.a(new org.zoolu.b.a.b(proxy));
        service = SipSettings.getInstance();
        contactUri.a(service.getDisplayName());
        //Build the basic SDP description based on config.
        createSdpOffer(null);
    }

    /**
     * Parses the current sessionDescription, adds one audio media line on the given port, and
     * stores the text back, so createSdpOffer must set a base description first. A null config
     * lists every supported payload type; otherwise only config.payloadType is listed. Each listed
     * type gets an rtpmap at 8000 Hz. Payload 101 (telephone-event, events 0-15) is always
     * appended last, so supported types 0 and 8 give the format list "0 8 101".
     */
    private void buildSdp(String mediaType, int port, CallSetup.CallConfig config) {
        String mediaDescription = mediaType;
        String protocol = "RTP/AVP";

        i sdp = new i(sessionDescription);

        //Build the payload list and the rtpmap attributes, then set the media description
        //and store the SDP again.
        Vector pl = new Vector();
        Vector list = new Vector();
        if (config == null) {
            for (int type : CallSetup.supportedPayloadTypes()) {
                Codec codec = CallSetup.codecFor(type);
                if (type == 0)
                    codec.reset();
                pl.add(String.valueOf(type));
                list.add(new org.zoolu.a.a("rtpmap",
                        String.format("%d %s/%d", type, codec.getEncodingName(), 8000)));
            }
        } else {
            config.codec.reset();
            //Only the negotiated codec is offered.
            pl.add(String.valueOf(config.payloadType));
            list.add(new org.zoolu.a.a("rtpmap",
                    String.format("%d %s/%d", config.payloadType, config.codec.getEncodingName(), 8000)));
        }
        //Add the telephone-event attributes for DTMF.
        pl.add(String.valueOf(101));
        list.add(new org.zoolu.a.a("rtpmap", String.format("%d telephone-event/%d", 101, 8000)));
        list.add(new org.zoolu.a.a("fmtp", String.format("%d 0-15", 101)));

        //Build the media description
        sdp.a(new org.zoolu.a.d(mediaDescription, port, 0, protocol, pl), list);
        // Writing the text back is what lets getSdp and the next buildSdp see this media line.
        sessionDescription = sdp.toString();
    }

    /**
     * Needs currentCall to hold a remote description, so it runs only from the progress and
     * connected handlers. The text from currentCall.h() is parsed as the remote SDP to pick the
     * codec. A narrowed offer is then pushed to currentCall, and the local SDP is reparsed for the
     * final config and local port.
     */
    private void startMedia() {
        //Parse the response from the other end, I need this to build the media session
        i remoteSdp = new i(currentCall.h());
        //Build the configuration object for the RTP stack.
        CallSetup.CallConfig config = CallSetup.configFromSdp(remoteSdp);

        // This also draws a new random media port, which is why localPort is read back from the
        // local description below rather than kept from makeCall.
        createSdpOffer(config);
        currentCall.a(sessionDescription);

        //Now I need the configuration information from the local Sdp object
        i localSdpInParsed = new i(currentCall.g());
        config = CallSetup.configFromSdp(localSdpInParsed);


        int localPort = localSdpInParsed.a("audio").a().b();

        // The remote address comes from the session-level connection line of the remote SDP.
        n connection = new n(remoteSdp.c().toString());
        String remoteAddress = connection.z().z().A();

        // If several audio media lines exist, the last one's port wins. If there are none,
        // remotePort stays 0.
        Enumeration descriptions = remoteSdp.e().elements();
        int remotePort = 0;
        while (descriptions.hasMoreElements()) {
            org.zoolu.a.c cdesc = (org.zoolu.a.c) descriptions.nextElement();
            org.zoolu.a.d mdesc = cdesc.a();
            if (mdesc.a().equals("audio")) remotePort = mdesc.b();
        }

        // dp mode chooses RtpCallSession and otherwise RtpStream. Both get the same address, ports
        // and config, but the two constructors take the ports in opposite order.
        if( service.isDpEnabled()) {
            if (started == false) {
                started = true;
                rtpSession = new RtpCallSession(context, localPort , remoteAddress, remotePort, config, 0, 2);
                rtpSession.startSending();
            }
        }else{
            if (started == false) {
                started = true;
                audioSession = new RtpStream(context, remoteAddress, remotePort, localPort, config);
                audioSession.start();
            }
        }

    }

    /**
     * A second call does nothing because each stream is nulled after it is stopped. hangup and
     * several handlers can therefore all call it for the same call.
     */
    public void stopMedia() {
        if (audioSession != null) {
            audioSession.stop();
            audioSession = null;
        }
        if (rtpSession != null) {
            rtpSession.release();
            rtpSession = null;
        }
    }

    /**
     * Discards any earlier description and builds a fresh base from user@domain and the local
     * address. It then adds the audio line on a random port between 10000 and 50000.
     */
    public void createSdpOffer(CallSetup.CallConfig config) {
        String globalAddress = MiscUtils.getLocalIpAddress(true);
        i sdp = new i(user + "@" + domain, globalAddress);
        sessionDescription = sdp.toString();
        int mediaPort = MiscUtils.randomInRange( 10000,50000);
        buildSdp("audio", mediaPort, config);
    }

    public void makeCall(String contact) {
        BluetoothHelper.init(context);

        org.zoolu.b.a.a contactUri1 = sipProvider.d(contactUri.a().a());
        org.zoolu.b.a.a fromUri = new org.zoolu.b.a.a(contactUri1);
        org.zoolu.b.a.b targetUri = new org.zoolu.b.a.b(contact, domain);
        org.zoolu.b.a.a toUri = new org.zoolu.b.a.a(contact + "@" + domain);
        //Regenerate the SDP offer for this call.
        createSdpOffer(null);
        // getSdp returns the offer just rebuilt with a null config, so the request lists every
        // supported payload type.
        org.zoolu.b.f.e msg = org.zoolu.b.f.f.a(sipProvider, targetUri, toUri, contactUri, fromUri, getSdp());
        // currentCall is replaced on every call, and isActive, sendDtmf and hangup act on the
        // latest one.
        currentCall = new e(sipProvider, contactUri, user, null, password, this);
        // The headers are added before msg is passed to currentCall.
        addOpcodeParams(msg);
        currentCall.a(msg);
    }

    @Override
    public void a(org.zoolu.b.c.a call, String reason, org.zoolu.b.f.e resp) {
        // Both the connected and progress handlers start media, and the started flag stops the
        // second one from opening another stream. In this class, 3027 goes with progress codes
        // (3015 connected, 3014 progress or ringing) and 3026 with ending codes.
        callBack.callStatusCallback(3027,3015,"Connected");
        startMedia();
        super.a(call, reason, resp);
    }

    @Override
    public void a(org.zoolu.b.c.a call, org.zoolu.b.f.e resp) {
        callBack.callStatusCallback(3027,3014,"Session in progress");
        startMedia();
        super.a(call, resp);
    }

    /**
     * In dp mode mparam depends on the rtp mode and fd is "false"; otherwise fd is "true".
     * The headers are added in the order opcode, mparam, obver, os, build, fd.
     */
    public void addOpcodeParams(org.zoolu.b.f.e sipRequest) {
        // Without dp mode the defaults stay: fd "true" and mparam "001:ccxxxx:16". In dp mode
        // getRtpMode is compared with "0", so it must return a non-null string.
        String isDecis = "true";
        String opcodeMparam = "001:ccxxxx:16";
        if(service.isDpEnabled()) {
            if(service.getRtpMode().equals("0")) {
                opcodeMparam = "001:nnrrsg:16";
            }else{
                opcodeMparam = "001:cdxxxx:16";
            }
            isDecis = "false";
        }
        m opcodeParam = new m("opcode", opcode);
        m mparamParam = new m("mparam", opcodeMparam);
        m mversionParam = new m("obver", "0");
        m osParam = new m("os", "android");
        m isdecisParam = new m("fd", isDecis);
        m buildParam = new m("build", "1001");

        sipRequest.a(opcodeParam, false);
        sipRequest.a(mparamParam, false);
        sipRequest.a(mversionParam, false);
        sipRequest.a(osParam, false);
        sipRequest.a(buildParam, false);
        sipRequest.a(isdecisParam, false);
    }
    /**
     * Only the first character of str is sent, with 160 as the second argument. An empty string
     * throws StringIndexOutOfBoundsException, and a null currentCall throws NullPointerException.
     */
    public void sendDtmf(String str){
        char ch = str.charAt(0);
        currentCall.a(ch, 160);
    }

    @Override
    public void b(org.zoolu.b.c.a call, String reason, org.zoolu.b.f.e resp) {
        //After this failure, clean up the streams.
        stopMedia();
        // Media stops before any callback. Reasons are matched by substring in this order, so a
        // text containing both "Reset" and "Limit Exceed" gives 521. Any unmatched reason gives
        // 3022.
        if (reason.contains("Reset")) {
            callBack.callStatusCallback(3026,521,reason);
        } else if (reason.contains("Limit Exceed")) {
            callBack.callStatusCallback(3026,522,reason);
        }else if (reason.contains("Contact Admin")) {
            callBack.callStatusCallback(3026,520,reason);
        } else {
            callBack.callStatusCallback(3026, 3022, reason);
        }
        super.b(call, reason, resp);

    }

    @Override
    public void b(org.zoolu.b.c.a call, org.zoolu.b.f.e resp) {
        // Ringing only reports status; media starts later, from the progress or connected handler.
        callBack.callStatusCallback(3027,3014,"Ringing");
        super.b(call, resp);
    }

    public boolean isActive() {
        // currentCall is null before the first makeCall, so that case reads as inactive.
        if (currentCall != null && (currentCall.e() || currentCall.c() || currentCall.d())) {
            return true;
        }
        return false;
    }

    public void hangup() {
        // Requires makeCall first, because currentCall is null until then.
        currentCall.j();
        stopMedia();
    }

    @Override
    public void c(org.zoolu.b.c.a call, org.zoolu.b.f.e resp) {
        stopMedia();
        // Cancel, close and bye all report 3026 with 3017 and differ only in the message text.
        callBack.callStatusCallback(3026, 3017, "Call Cancel");
        super.c(call, resp);
    }

    public String getSdp() {
        return sessionDescription;
    }

    @Override
    public void d(org.zoolu.b.c.a call, org.zoolu.b.f.e resp) {
        stopMedia();
        callBack.callStatusCallback(3026, 3017, "Call Closed");
        super.d(call, resp);

    }

    /**
     * Does not call stopMedia, so any running stream is left to hangup or stopMedia.
     */
    public void shutdown() {
        sipProvider.a();
    }

    @Override
    public void e(org.zoolu.b.c.a call, org.zoolu.b.f.e resp) {
        stopMedia();
        callBack.callStatusCallback(3026, 3017, "bye");
        super.e(call, resp);
    }

    /**
     * With neither stream present the toggle is skipped and nothing changes.
     */
    public void toggleSpeaker(){
        Log.e("spkphone","--------spkphone--------->"+" 2 |  "+rtpSession);
        if((audioSession != null) || (rtpSession!=null))
            AudioRouter.toggleSpeakerphone(context);
    }

    public void toggleBluetooth(){
        if((audioSession != null) || (rtpSession!=null))
            AudioRouter.toggleBluetooth(context);
    }

}
