/*
 * Reads datagrams on its own thread and hands each buffer and its length to a PacketSink. A
 * 10-second idle timeout or any other error closes the socket and ends the thread.
 */
package com.prirara.zeo.net.dynamicsocket;

import com.prirara.zeo.logging.Logger;
import com.prirara.zeo.logging.LoggerFactory;
import com.prirara.zeo.media.PacketSink;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class DPSocketListener extends Thread{
	Logger log  = LoggerFactory.getLogger(DPSocketListener.class);
	private DatagramSocket datagramSocket;
	PacketSink receivedMediaListner;

	public DPSocketListener(DatagramSocket ds, PacketSink cb) {
		this.datagramSocket = ds;
		this.receivedMediaListner = cb;
		try {
			datagramSocket.setSoTimeout(10000);
		}

		catch (Exception e) {
			log.exception(e);
		}
	}

	@Override
	public void run() {
		// The same array is passed to the sink on every receive and is overwritten by the next
		// datagram.
		byte[] buffer = new byte[1 * 1024];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

		try {

			while (true) {
				datagramSocket.receive(packet);
				receivedMediaListner.onPacket(packet.getData(), packet.getLength());
			}
		}
		catch (Exception e) {
			// timeout or error ends listening and releases the socket
			try {
				datagramSocket.close();
			}catch (Exception e1){}
			return;
		}
	}
}
