package com.prirara.zeo.codec;

import org.zoolu.a.c;
import org.zoolu.a.i;

/**
 * The codecs a call offers, and the one it uses as the SDP negotiated.
 */
public class CallSetup {

	public static class CallConfig {
		public CodecBase codec;
		public int payloadType;
	}

	/** The payload types offered, in order of preference. */
	public static int[] supportedPayloadTypes() {
		return new int[]{0, 8, 18};
	}

	public static CodecBase codecFor(int type) {
		switch (type) {
			case 0:
				return new G711Codec(false);
			case 8:
				return new G711Codec(true);
			case 18:
				return new G729Codec();
			default:
				return null;
		}
	}

	/**
	 * The first payload of the SDP's audio line that is supported, or null when there is none.
	 */
	public static CallConfig configFromSdp(i sdp) {
		c audio = sdp.a("audio");
		if (audio == null) {
			return null;
		}
		for (Object format : audio.a().c()) {
			int type = Integer.parseInt(format.toString());
			CodecBase codec = codecFor(type);
			if (codec != null) {
				CallConfig config = new CallConfig();
				config.codec = codec;
				config.payloadType = type;
				return config;
			}
		}
		return null;
	}
}
