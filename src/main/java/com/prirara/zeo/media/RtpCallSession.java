package com.prirara.zeo.media;

import android.content.Context;

import com.prirara.zeo.codec.CallSetup;
import com.prirara.zeo.net.dynamicsock_udp.DPSocketListener;
import com.prirara.zeo.service.SipSettings;

/**
 * The dp media mode: packets carry the RTP header when the rtp mode setting (the
 * provisioning's rtpmode) is "0", else only the codec payload.
 */
public class RtpCallSession extends RtpStream {

    final int seq;

    public RtpCallSession(Context context, int localPort, String remoteAddress, int remotePort,
                          CallSetup.CallConfig config, int seq, int n) {
        super(context, remoteAddress, remotePort, localPort, config);
        this.seq = seq;
        this.sequence = seq;
        this.withHeader = "0".equals(SipSettings.getInstance().getRtpMode());
    }

    public void startSending() {
        open();
        new DPSocketListener(socket, this, seq, SipSettings.getInstance().getRtpMode()).start();
        startCapture();
    }

    public void release() {
        stop();
    }
}
