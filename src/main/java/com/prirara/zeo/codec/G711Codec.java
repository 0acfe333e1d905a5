/*
 * Converts between 16-bit linear samples and 8-bit G.711 codes, one code per sample, picking µ-law
 * or A-law from the payload type. The static conversions use segmentOf to find the exponent and
 * keep four mantissa bits.
 */
package com.prirara.zeo.codec;

/**
 * G.711 at 64 kbit/s: µ-law (payload 0) or A-law (payload 8), one byte a sample.
 */
public class G711Codec extends CodecBase {

	/**
	 * init turns "64kbit" into a frame size of 64 * 10 / 8 = 80 bytes, one per sample of a 10 ms
	 * frame.
	 */
	G711Codec(boolean aLaw) {
		this.encodingName = aLaw ? "PCMA" : "PCMU";
		this.codecName = encodingName;
		this.bitrate = "64kbit";
		this.payloadType = aLaw ? 8 : 0;
		this.silenceSuppressionMode = "never";
		init();
	}

	@Override
	public void reset() {
	}

	@Override
	public byte[] encode(short[] samples, int count) {
		byte[] out = new byte[count];
		for (int i = 0; i < count; i++) {
			out[i] = payloadType == 8 ? linearToALaw(samples[i]) : linearToULaw(samples[i]);
		}
		return out;
	}

	@Override
	public short[] decode(byte[] payload, int length) {
		short[] out = new short[length];
		for (int i = 0; i < length; i++) {
			out[i] = payloadType == 8 ? aLawToLinear(payload[i]) : uLawToLinear(payload[i]);
		}
		return out;
	}

	/**
	 * Example: sample 1000 gives pcm 250, plus 33 is 283, and 283 >> 6 = 4 gives segment 3;
	 * mantissa (283 >> 4) & 0x0F = 1, so (0x30 | 1) ^ 0xFF = 0xCE. Zero encodes to 0xFF.
	 */
	static byte linearToULaw(short sample) {
		int pcm = sample >> 2;
		int mask = 0xFF;
		if (pcm < 0) {
			pcm = -pcm;
			mask = 0x7F;
		}
		pcm = Math.min(pcm + 33, 8191);
		int segment = segmentOf(pcm >> 6);
		return (byte) (((segment << 4) | ((pcm >> (segment + 1)) & 0x0F)) ^ mask);
	}

	/**
	 * Example: 0xFF gives u 0, t 0x84, and 0x84 - 0x84 = 0, which round-trips silence. A clear top
	 * bit in the code means a negative sample.
	 */
	static short uLawToLinear(byte code) {
		int u = ~code & 0xFF;
		int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
		return (short) ((u & 0x80) != 0 ? 0x84 - t : t - 0x84);
	}

	static byte linearToALaw(short sample) {
		int pcm = sample >> 3;
		int mask = 0xD5;
		if (pcm < 0) {
			pcm = -pcm - 1;
			mask = 0x55;
		}
		int segment = segmentOf(pcm >> 5);
		int aval = segment << 4;
		aval |= segment < 2 ? (pcm >> 1) & 0x0F : (pcm >> segment) & 0x0F;
		return (byte) (aval ^ mask);
	}

	/**
	 * Zero encodes to 0xD5, which decodes to 8 rather than 0.
	 */
	static short aLawToLinear(byte code) {
		int a = (code ^ 0x55) & 0xFF;
		int t = (a & 0x0F) << 4;
		int segment = (a & 0x70) >> 4;
		t = segment == 0 ? t + 8 : segment == 1 ? t + 0x108 : (t + 0x108) << (segment - 1);
		return (short) ((a & 0x80) != 0 ? t : -t);
	}

	/** The segment (0 to 7): how many bits the magnitude, shifted past the first segment, has. */
	private static int segmentOf(int value) {
		// Example: value 5 (binary 101) takes three shifts, giving segment 3.
		int segment = 0;
		while (value > 0 && segment < 8) {
			value >>= 1;
			segment++;
		}
		return Math.min(segment, 7);
	}
}
