/*
 * Converts between 16-bit PCM samples and G.729 frames by wrapping libjitsi's encoder and decoder
 * as javax.media codecs. Each coder is opened on its first use and then kept. Encode and decode
 * are synchronized, so calls on one instance never interleave on the shared coders. Input is
 * handled in whole frames only, and a trailing partial frame is dropped.
 */
package com.prirara.zeo.codec;

import org.jitsi.impl.neomedia.codec.audio.g729.JavaDecoder;
import org.jitsi.impl.neomedia.codec.audio.g729.JavaEncoder;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.format.AudioFormat;

/**
 * G.729 at 8 kbit/s; the coding itself is libjitsi's.
 */
public class G729Codec extends CodecBase implements Codec {

	G729Codec() {
		this.encodingName = "G729";
		this.codecName = "G729";
		this.bitrate = "8kbit";

		// 18 is the static RTP payload type assigned to G.729.
		this.payloadType = 18;
		this.silenceSuppressionMode = "never";
		super.init();
	}



	/**
	 * 8 kHz, 16-bit, mono, little-endian signed PCM, which matches the byte order that encode
	 * builds.
	 */
	private static final AudioFormat LINEAR = new AudioFormat(AudioFormat.LINEAR, 8000, 16, 1,
			AudioFormat.LITTLE_ENDIAN, AudioFormat.SIGNED);
	private static final AudioFormat G729 = new AudioFormat(AudioFormat.G729_RTP, 8000, Format.NOT_SPECIFIED, 1);
	private javax.media.Codec encoder;
	private javax.media.Codec decoder;

	@Override
	public void reset() {
	}

	@Override
	public synchronized byte[] encode(short[] samples, int count) {
		if (encoder == null) {
			JavaEncoder coder = new JavaEncoder();
			// Sets the ptime attribute to 10 ms for the encoder before it is opened.
			coder.setAdvancedAttributes(java.util.Collections.singletonMap("ptime", "10"));
			encoder = open(coder, LINEAR);
		}
		// Integer division drops leftover samples: a count one sample short of two frames encodes
		// only one frame.
		byte[] out = new byte[count / FRAME_SAMPLES * frameSize];
		byte[] pcm = new byte[FRAME_SAMPLES * 2];
		for (int f = 0; f < count / FRAME_SAMPLES; f++) {
			for (int i = 0; i < FRAME_SAMPLES; i++) {
				short s = samples[f * FRAME_SAMPLES + i];
				// Low byte first, as the LITTLE_ENDIAN input format requires.
				pcm[2 * i] = (byte) s;
				pcm[2 * i + 1] = (byte) (s >> 8);
			}
			Buffer coded = process(encoder, pcm, pcm.length, LINEAR);
			System.arraycopy(coded.getData(), coded.getOffset(), out, f * frameSize, frameSize);
		}
		return out;
	}

	@Override
	public synchronized short[] decode(byte[] payload, int length) {
		if (decoder == null) {
			decoder = open(new JavaDecoder(), G729);
		}
		// Any trailing bytes short of a whole frame are ignored.
		short[] out = new short[length / frameSize * FRAME_SAMPLES];
		for (int f = 0; f < length / frameSize; f++) {
			byte[] frame = new byte[frameSize];
			System.arraycopy(payload, f * frameSize, frame, 0, frameSize);
			Buffer pcm = process(decoder, frame, frameSize, G729);
			byte[] data = (byte[]) pcm.getData();
			for (int i = 0; i < FRAME_SAMPLES; i++) {
				int at = pcm.getOffset() + 2 * i;
				// The low byte is masked so it does not sign-extend, and the high byte keeps the
				// sign: bytes 0xFF, 0xFF give (0xFF | 0xFFFFFF00) = -1.
				out[f * FRAME_SAMPLES + i] = (short) ((data[at] & 0xFF) | (data[at + 1] << 8));
			}
		}
		return out;
	}

	private static javax.media.Codec open(javax.media.Codec codec, Format input) {
		codec.setInputFormat(input);
		try {
			codec.open();
		} catch (Exception e) {
			// Checked open failures are rethrown unchecked, so encode and decode need no throws
			// clause.
			throw new IllegalStateException(e);
		}
		return codec;
	}

	private static Buffer process(javax.media.Codec codec, byte[] data, int length, Format format) {
		Buffer in = new Buffer();
		in.setData(data);
		in.setLength(length);
		in.setFormat(format);
		Buffer out = new Buffer();
		codec.process(in, out);
		return out;
	}

}
