/*
 * Exercises the call-audio code in isolation under Robolectric: the G.711 and G.729 codecs from
 * CallSetup.codecFor, codec selection from an SDP audio line, and the first RTP packet a live
 * RtpCallSession sends to a local UDP socket. It also reaches private static members of RtpStream
 * through reflection: applyGain, packetTime and the list of audio effects. SipSettings is a shared
 * singleton, so each test sets the RTP mode, ptime list and flags it depends on before using it.
 * tone builds the 8 kHz test signal that the codec tests feed in.
 */
package com.prirara.zeo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.AudioEffect;
import android.preference.PreferenceManager;

import com.prirara.zeo.codec.CallSetup;
import com.prirara.zeo.codec.CodecBase;
import com.prirara.zeo.media.RtpCallSession;
import com.prirara.zeo.service.SipSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioEffect;
import org.zoolu.a.i;

import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

/** The call audio's rules: codecs, the codec choice, packets in each mode, gain, packet time, audio settings. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Builds a 440 Hz sine at an 8000 Hz sample rate with a peak of 12000. For example, 160
     * samples are 20 ms of audio, and 3200 samples are 400 ms, about 176 cycles.
     */
    static short[] tone(int count) {
        short[] samples = new short[count];
        for (int n = 0; n < count; n++) {
            samples[n] = (short) (12000 * Math.sin(2 * Math.PI * 440 * n / 8000));
        }
        return samples;
    }

    /**
     * Payload types 0 and 8 are G.711 µ-law and A-law, one byte per sample, so 160 samples code to
     * 160 bytes. Decoded samples must lie within 1/16 of the input's size plus 16: a sample of
     * 12000 may be off by up to 766.
     */
    @Test
    public void codecsCodeAndDecode() {
        short[] tone = tone(160);
        for (int type : new int[]{0, 8}) {
            CodecBase g711 = CallSetup.codecFor(type);
            byte[] coded = g711.encode(tone, tone.length);
            assertEquals(160, coded.length);
            short[] decoded = g711.decode(coded, coded.length);
            for (int n = 0; n < tone.length; n++) {
                assertTrue(type + ": " + tone[n] + " vs " + decoded[n], Math.abs(tone[n] - decoded[n]) <= Math.abs(tone[n]) / 16 + 16);
            }
        }
        // Silence codes to the standard G.711 byte for zero: 0xFF in µ-law and 0xD5 in A-law.
        assertEquals((byte) 0xFF, CallSetup.codecFor(0).encode(new short[1], 1)[0]);
        assertEquals((byte) 0xD5, CallSetup.codecFor(8).encode(new short[1], 1)[0]);

        // G.729 keeps a tone's level and pitch: 400 ms of 440 Hz, judged over the last 200 ms.
        CodecBase g729 = CallSetup.codecFor(18);
        // G.729 codes 80 samples (10 ms) into a 10-byte frame, so 3200 samples make 40 frames, or
        // 400 bytes.
        assertEquals(10, g729.getFrameSize());
        tone = tone(3200);
        byte[] coded = g729.encode(tone, tone.length);
        assertEquals(400, coded.length);
        short[] decoded = g729.decode(coded, coded.length);
        int peak = 0;
        int crossings = 0;
        // Only the second half is judged, so the decoder's start-up has settled. 200 ms of 440 Hz
        // holds 88 cycles, so about 88 upward zero crossings are expected, with 2 either way
        // allowed. A peak above 8000 shows the level kept at least two thirds of 12000.
        for (int n = 1600; n < decoded.length; n++) {
            peak = Math.max(peak, Math.abs(decoded[n]));
            crossings += decoded[n - 1] < 0 && decoded[n] >= 0 ? 1 : 0;
        }
        assertTrue("peak " + peak, peak > 8000);
        assertTrue("crossings " + crossings, Math.abs(crossings - 88) <= 2);
    }

    @Test
    public void choosesTheFirstSupportedPayloadOfTheAudioLine() {
        // The offered payloads are tried in order and the first supported one wins. 101 is skipped
        // and 18 (G.729) is chosen, and an offer of only 97 and 101 yields null.
        CallSetup.CallConfig config = CallSetup.configFromSdp(new i("v=0\r\nm=audio 4000 RTP/AVP 101 18 0\r\n"));
        assertEquals(18, config.payloadType);
        assertEquals("G729", config.codec.getEncodingName());
        assertNull(CallSetup.configFromSdp(new i("v=0\r\nm=audio 4000 RTP/AVP 97 101\r\n")));
    }

    /** The first packet an RtpCallSession sends with that rtpmode. */
    static byte[] firstPacket(String rtpmode) throws Exception {
        return firstPacket(rtpmode, new ArrayList<>());
    }

    /** The same, noting the audio effects on while it runs. */
    static byte[] firstPacket(String rtpmode, java.util.List<String> effects) throws Exception {
        SipSettings.getInstance().setRtpMode(rtpmode);
        SipSettings.setPtimeList(new ArrayList<>());
        try (DatagramSocket peer = new DatagramSocket(0)) {
            peer.setSoTimeout(5000);
            CallSetup.CallConfig config = CallSetup.configFromSdp(new i("v=0\r\nm=audio 1 RTP/AVP 8\r\n"));
            RtpCallSession session = new RtpCallSession(RuntimeEnvironment.getApplication(), 0, "127.0.0.1",
                    peer.getLocalPort(), config, 0, 2);
            session.startSending();
            DatagramPacket packet = new DatagramPacket(new byte[512], 512);
            peer.receive(packet);
            java.lang.reflect.Field field = Class.forName("com.prirara.zeo.media.RtpStream").getDeclaredField("effects");
            field.setAccessible(true);
            for (Object effect : (java.util.List<?>) field.get(session)) {
                effects.add(effect.getClass().getSimpleName());
            }
            session.release();
            return Arrays.copyOf(packet.getData(), packet.getLength());
        }
    }

    @Test
    public void packetsCarryTheHeaderAsRtpmodeSays() throws Exception {
        // In rtpmode "0" the packet is a 12-byte RTP header plus 160 bytes of A-law, which is 20
        // ms. Its first byte 0x80 is RTP version 2 with no padding, extension or CSRCs, and the
        // second byte is payload type 8 with the marker clear. In rtpmode "1" only the 160 payload
        // bytes are sent.
        byte[] withHeader = firstPacket("0");
        assertEquals(12 + 160, withHeader.length);
        assertEquals((byte) 0x80, withHeader[0]);
        assertEquals(8, withHeader[1]);
        assertEquals(160, firstPacket("1").length);
    }

    @Test
    public void gainScalesAndClips() throws Exception {
        // applyGain is static (invoked with a null target) and works in place on the first count
        // samples. A gain of 2 doubles 1000 to 2000, while 20000 would reach 40000 and is clipped
        // to Short.MAX_VALUE, and likewise down to Short.MIN_VALUE.
        Method applyGain = Class.forName("com.prirara.zeo.media.RtpStream").getDeclaredMethod("applyGain", short[].class, int.class, double.class);
        applyGain.setAccessible(true);
        short[] samples = {1000, -1000, 20000, -20000};
        applyGain.invoke(null, samples, 4, 2.0);
        assertArrayEquals(new short[]{2000, -2000, Short.MAX_VALUE, Short.MIN_VALUE}, samples);
    }

    @Test
    public void packetTimeFollowsTheProvisionedMode() throws Exception {
        Method packetTime = Class.forName("com.prirara.zeo.media.RtpStream").getDeclaredMethod("packetTime", SipSettings.class, Random.class);
        packetTime.setAccessible(true);
        SipSettings settings = SipSettings.getInstance();
        // With the list ["30", "40"]: fixed mode returns the list's first entry, 30. With every
        // mode off it falls back to 20. Random mode 2 draws only from the list, so 50 draws with
        // seed 1 must give exactly {30, 40}.
        SipSettings.setPtimeList(new ArrayList<>(Arrays.asList("30", "40")));
        settings.setRtpRandomMode1(false);
        settings.setRtpRandomMode2(false);
        settings.setRtpFixed(true);
        assertEquals(30, packetTime.invoke(null, settings, new Random()));
        settings.setRtpFixed(false);
        assertEquals(20, packetTime.invoke(null, settings, new Random()));
        settings.setRtpRandomMode2(true);
        java.util.Set<Object> seen = new java.util.HashSet<>();
        Random random = new Random(1);
        for (int n = 0; n < 50; n++) {
            seen.add(packetTime.invoke(null, settings, random));
        }
        assertEquals(new java.util.HashSet<>(Arrays.asList(30, 40)), seen);
    }

    @Test
    public void audioSettingsChooseTheEffects() throws Exception {
        // Registers echo cancelling, noise suppression and gain control as available effects in
        // the shadow. With the "echo" preference off, the session enables only the other two, in
        // the order noise suppression, then gain control.
        for (UUID type : new UUID[]{AudioEffect.EFFECT_TYPE_AEC, AudioEffect.EFFECT_TYPE_NS, AudioEffect.EFFECT_TYPE_AGC}) {
            ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(type.toString(), type.toString(), "", "", ""));
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("echo", false).commit();
        java.util.List<String> effects = new ArrayList<>();
        firstPacket("0", effects);
        assertEquals(Arrays.asList("NoiseSuppressor", "AutomaticGainControl"), effects);
    }
}
