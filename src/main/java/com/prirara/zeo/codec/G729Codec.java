package com.prirara.zeo.codec;

public class G729Codec extends CodecBase implements Codec {

	G729Codec() {
		this.encodingName = "G729";
		this.codecName = "G729";
		this.bitrate = "8kbit";

		this.payloadType = 18;
		this.silenceSuppressionMode = "never";
		// All fields are assigned before super.init(), which runs last.
		super.init();
	}



	@Override
	public void reset() {
	}

}
