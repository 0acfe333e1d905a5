package com.prirara.zeo.codec;

/**
 * What every codec shares: its description, and coding between 16-bit samples at 8 kHz and
 * payload bytes. Audio is coded in 10 ms frames of 80 samples.
 */
public abstract class CodecBase implements Codec {

	public static final int FRAME_SAMPLES = 80;

	protected String encodingName;
	protected String codecName;
	protected String bitrate;
	protected int payloadType;
	protected String silenceSuppressionMode;
	/** Payload bytes of one 10 ms frame, from the bitrate: "64kbit" gives 80, "8kbit" 10. */
	protected int frameSize;

	@Override
	public void init() {
		frameSize = Integer.parseInt(bitrate.replace("kbit", "")) * 10 / 8;
	}

	@Override
	public int getPayloadType() {
		return payloadType;
	}

	@Override
	public boolean isSilenceSuppressed() {
		return !"never".equals(silenceSuppressionMode);
	}

	@Override
	public String getEncodingName() {
		return encodingName;
	}

	@Override
	public String getBitrate() {
		return bitrate;
	}

	@Override
	public int getFrameSize() {
		return frameSize;
	}

	/** Codes count samples (whole frames) into payload bytes. */
	public abstract byte[] encode(short[] samples, int count);

	/** Decodes length payload bytes into samples. */
	public abstract short[] decode(byte[] payload, int length);
}
