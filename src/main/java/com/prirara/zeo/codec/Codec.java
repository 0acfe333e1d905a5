/*
 * Declares what each audio codec reports and supports: its RTP payload type, encoding name,
 * bitrate, frame size, silence suppression flag, and reset and init.
 */
package com.prirara.zeo.codec;

public interface Codec {

	public int getPayloadType();
	public void reset();
	public void init();
	public boolean isSilenceSuppressed();
	public String getEncodingName();
	public String getBitrate();
	public int getFrameSize();

}
