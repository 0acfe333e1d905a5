/*
 * Checks the SIP layer under Robolectric: how registration results become the app's status codes,
 * and which codecs the call's SDP offers. A shared callback collects every registration code into
 * one list, which the first test compares as a whole sequence.
 */
package com.prirara.zeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirara.zeo.codec.CallSetup;
import com.prirara.zeo.sip.SipCall;
import com.prirara.zeo.sip.SipCallBack;
import com.prirara.zeo.sip.SipRegistration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zoolu.a.i;

import java.util.ArrayList;
import java.util.List;

/** The SIP layer's rules: registration results and the SDP offer. */
@RunWith(RobolectricTestRunner.class)
public class SipStackTest {

    /**
     * Only registrationCallback fills this list. JUnit builds a new test instance for each test,
     * so every test starts with it empty.
     */
    final List<Integer> codes = new ArrayList<>();
    final SipCallBack callBack = new SipCallBack() {
        @Override
        public void registrationCallback(int response, String message) {
            codes.add(response);
        }

        @Override
        public void callStatusCallback(int calltype, int response, String message) {
        }

        @Override
        public void udpFethCallback(int status, String out, String bal, String si, String hd, String ft, String dp, String ptime) {
        }
    };

    @Test
    public void registrationFailuresMapToTheirCodes() {
        SipRegistration registration = new SipRegistration("OTP1", "pw", "127.0.0.1:9", "127.0.0.1:9", "201786", callBack);
        String[] results = {"403 Forbidden", "404 Not Found", "Timeout", "487 Request Terminated", "500 Server Internal Error",
                "520 Expired", "521 Reset", "522 Limit Exceed", "486 Busy Here"};
        for (String result : results) {
            // Passes each result string straight to the registration's b method, so no server has
            // to answer.
            registration.b(null, null, null, result);
        }
        registration.unregister();
        // After unregister, this 403 must add no code: ten results go in and nine codes come out.
        registration.b(null, null, null, "403 Forbidden");
        // 403 and 404 give 3011, Timeout and 487 give 3012, and 500 gives 3020. 520 to 522 pass
        // through unchanged, and 486 gives 3021.
        assertEquals(List.of(3011, 3011, 3012, 3012, 3020, 520, 521, 522, 3021), codes);
    }

    @Test
    public void offersEverySupportedCodecThenOnlyTheNegotiatedOne() {
        SipCall call = new SipCall("OTP1", "pw", "127.0.0.1:9", "127.0.0.1:9", "201786", callBack, RuntimeEnvironment.getApplication());
        // The (?s) flag lets .* cross the CRLF line ends. The SDP itself is the failure message.
        assertTrue(call.getSdp(), call.getSdp().matches("(?s).*m=audio \\d+ RTP/AVP 0 8 18 101\r\n"
                + "a=rtpmap:0 PCMU/8000\r\na=rtpmap:8 PCMA/8000\r\na=rtpmap:18 G729/8000\r\na=rtpmap:101 telephone-event/8000.*"));
        // The answer lists 101 first, then 8 before 0. The expected offer keeps only 8 and 101, so
        // PCMA is chosen over PCMU.
        i answer = new i("v=0\r\nc=IN IP4 127.0.0.1\r\nm=audio 4000 RTP/AVP 101 8 0\r\n");
        call.createSdpOffer(CallSetup.configFromSdp(answer));
        assertTrue(call.getSdp(), call.getSdp().contains("RTP/AVP 8 101\r\na=rtpmap:8 PCMA/8000\r\n"));
    }
}
