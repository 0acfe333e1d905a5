/*
 * Runs a call's audio both ways over one UDP socket. open binds the socket and starts the playback
 * track. A listener then feeds received datagrams to onPacket, which decodes and plays them.
 * startCapture runs a sender thread that reads the microphone, encodes and sends at a fixed pace.
 * The volatile running flag stops the sender, and stop releases every resource.
 */
package com.prirara.zeo.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.preference.PreferenceManager;

import com.prirara.zeo.codec.CallSetup;
import com.prirara.zeo.logging.Logger;
import com.prirara.zeo.logging.LoggerFactory;
import com.prirara.zeo.net.dynamicsocket.DPSocketListener;
import com.prirara.zeo.service.SipSettings;
import com.prirara.zeo.ui.SettingsPreferenceActivity;
import com.prirara.zeo.ui.generic.AppConfig;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * A call's audio over RTP: captures the microphone (8 kHz mono, 16 bit), codes it with the
 * negotiated codec and sends it from the local port to the remote; receives, decodes and plays
 * on the voice call stream. RtpCallSession runs the same engine in the dp mode.
 */
public class RtpStream implements PacketSink {

    /**
     * At 8000 Hz, each millisecond is 8 samples, so 20 ms is 160 samples.
     */
    static final int SAMPLE_RATE = 8000;
    /**
     * This is the fixed RTP header size with no CSRC list or extension.
     */
    static final int HEADER = 12;
    /** False while muted: nothing is sent. */
    public static boolean encodingEnabled = true;

    Logger logger = LoggerFactory.getLogger(RtpStream.class);
    final Context context;
    final String remoteAddress;
    final int remotePort;
    final int localPort;
    final CallSetup.CallConfig config;
    /** Whether sent packets carry the 12-byte RTP header. */
    boolean withHeader = true;
    int sequence = 0;
    long timestamp = 0;
    /**
     * Picked at random once per stream, so every packet of the stream carries the same source id.
     */
    final int ssrc = new Random().nextInt();
    final Random random = new Random();
    /**
     * Volatile because stop writes it from another thread while the sender loop reads it.
     */
    volatile boolean running = false;
    DatagramSocket socket;
    AudioRecord recorder;
    AudioTrack track;
    final List<AudioEffect> effects = new ArrayList<>();

    public RtpStream(Context context, String remoteAddress, int remotePort, int localPort, CallSetup.CallConfig config) {
        this.context = context;
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
        this.localPort = localPort;
        this.config = config;
    }

    public void start() {
        open();
        // open must come first: the listener needs the bound socket, and onPacket needs the track.
        new DPSocketListener(socket, this).start();
        startCapture();
    }

    void open() {
        try {
            socket = new DatagramSocket(localPort);
        } catch (Exception e) {
            // A port that is already bound aborts start before any listener or capture thread
            // exists.
            throw new IllegalStateException(e);
        }
        // At least 3200 bytes, which is 1600 samples or 200 ms at 8 kHz 16-bit.
        int size = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 3200);
        track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        track.play();
    }

    void startCapture() {
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 3200);
        recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        // Effects attach to the recorder's session before recording begins.
        enableEffects(recorder.getAudioSessionId());
        recorder.startRecording();
        // Set before the thread starts so the loop does not exit at once.
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                capture();
            }
        }, "rtp-sender").start();
    }

    /** The audio settings' echo canceller, noise suppressor and gain control, where the device has them. */
    void enableEffects(int session) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean(SettingsPreferenceActivity.echoPrefKey, true) && AcousticEchoCanceler.isAvailable()) {
            effects.add(AcousticEchoCanceler.create(session));
        }
        if (prefs.getBoolean(SettingsPreferenceActivity.noisePrefKey, true) && NoiseSuppressor.isAvailable()) {
            effects.add(NoiseSuppressor.create(session));
        }
        if (prefs.getBoolean(SettingsPreferenceActivity.gainPrefKey, true) && AutomaticGainControl.isAvailable()) {
            effects.add(AutomaticGainControl.create(session));
        }
        for (AudioEffect effect : effects) {
            effect.setEnabled(true);
        }
    }

    /** Sends one packet per packet time, at the media clock's pace. */
    void capture() {
        try {
            InetAddress remote = InetAddress.getByName(remoteAddress);
            long started = System.currentTimeMillis();
            long sentMs = 0;
            while (running) {
                // Rounds down to a multiple of 10 ms with a minimum of 10: 25 gives 20, and 5
                // gives 10. The value is re-read every packet, so random modes change the size
                // from packet to packet.
                int ms = Math.max(10, packetTime(SipSettings.getInstance(), random) / 10 * 10);
                short[] samples = new short[ms * SAMPLE_RATE / 1000];
                int read = 0;
                // read may return fewer samples than asked, so the loop fills the whole buffer; a
                // negative result ends the thread.
                while (running && read < samples.length) {
                    int n = recorder.read(samples, read, samples.length - read);
                    if (n < 0) {
                        return;
                    }
                    read += n;
                }
                // While muted, audio is still read and the clock still advances, but send is
                // skipped, so sequence and timestamp stay put.
                if (encodingEnabled && running) {
                    if (AppConfig.micBoosterOn) {
                        applyGain(samples, samples.length, AppConfig.micGain);
                    }
                    send(remote, config.codec.encode(samples, samples.length), samples.length);
                }
                sentMs += ms;
                // The schedule is absolute, so sleep overshoot does not build up. Example: after
                // three 20 ms packets sentMs is 60; at started + 45 the thread sleeps 15 ms, and
                // when behind it does not sleep.
                long wait = started + sentMs - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
            }
        } catch (Exception e) {
            // After stop, the closed socket makes send throw; that exception is not logged.
            if (running) {
                logger.exception(e);
            }
        }
    }

    void send(InetAddress remote, byte[] payload, int samples) throws Exception {
        byte[] packet = payload;
        if (withHeader) {
            packet = new byte[HEADER + payload.length];
            // 0x80 is RTP version 2 with no padding, extension or CSRC; the marker bit stays 0 in
            // byte 1.
            packet[0] = (byte) 0x80;
            packet[1] = (byte) config.payloadType;
            packet[2] = (byte) (sequence >> 8);
            packet[3] = (byte) sequence;
            for (int i = 0; i < 4; i++) {
                packet[4 + i] = (byte) (timestamp >> (24 - 8 * i));
                packet[8 + i] = (byte) (ssrc >> (24 - 8 * i));
            }
            System.arraycopy(payload, 0, packet, HEADER, payload.length);
        }
        socket.send(new DatagramPacket(packet, packet.length, remote, remotePort));
        // Wraps at 16 bits, so 65535 is followed by 0. Both counters advance only after a send
        // that did not throw.
        sequence = (sequence + 1) & 0xFFFF;
        // The RTP clock runs at 8 kHz, so a 20 ms packet adds 160.
        timestamp += samples;
    }

    @Override
    public void onPacket(byte[] data, int length) {
        if (length > HEADER) {
            // The listener reuses its array, so the payload is copied past the first 12 bytes;
            // packets of 12 bytes or fewer are dropped.
            decodeAndPlay(Arrays.copyOfRange(data, HEADER, length), length - HEADER);
        }
    }

    public void decodeAndPlay(byte[] payload, int length) {
        short[] samples = config.codec.decode(payload, length);
        if (AppConfig.speakerBoosterOn) {
            applyGain(samples, samples.length, AppConfig.speakerGain);
        }
        byte[] pcm = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            // Little-endian 16-bit PCM as the track expects: 0x1234 is written as 0x34, 0x12.
            pcm[2 * i] = (byte) samples[i];
            pcm[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        track.write(pcm, 0, pcm.length);
    }

    public void stop() {
        // Cleared first, so the sender loop stops and its catch stays silent when the socket
        // closes.
        running = false;
        socket.close();
        recorder.stop();
        recorder.release();
        for (AudioEffect effect : effects) {
            effect.release();
        }
        track.stop();
        track.release();
    }

    /**
     * The packet time in ms from SipSettings.ptimeList: a random value of the list in either
     * random mode (1 or 2), the first in the fixed mode, else 20.
     */
    static int packetTime(SipSettings settings, Random random) {
        List<String> times = SipSettings.ptimeList;
        // A null or empty list falls back to 20 ms.
        if (times == null || times.isEmpty()) {
            return 20;
        }
        if (settings.isRtpRandomMode1() || settings.isRtpRandomMode2()) {
            // Entries are trimmed; a non-numeric entry throws NumberFormatException, which ends
            // the capture loop through its catch. Example: ["20","30"] gives either value at
            // random here, and 20 in fixed mode.
            return Integer.parseInt(times.get(random.nextInt(times.size())).trim());
        }
        if (settings.isRtpFixed()) {
            return Integer.parseInt(times.get(0).trim());
        }
        return 20;
    }

    /** Scales samples by gain, clipped to 16 bit. */
    static void applyGain(short[] samples, int count, double gain) {
        for (int i = 0; i < count; i++) {
            // Example: 20000 * 2.0 = 40000, which is clipped to 32767.
            samples[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(samples[i] * gain)));
        }
    }
}
