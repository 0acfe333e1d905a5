package com.prirara.zeo.media;

/**
 * Takes the datagrams a socket listener receives. The data array is reused for the next one.
 */
public interface PacketSink {

    void onPacket(byte[] data, int length);
}
