/*
 * Reads UDP datagrams on its own thread and passes each payload to an RtpCallSession for decoding
 * and playback. When headFlag is "0", a 12-byte RTP header is stripped first. The socket waits at
 * most 5 seconds for each datagram, and a timeout ends the loop and the thread.
 */
package com.prirara.zeo.net.dynamicsock_udp;

import android.util.Log;

import com.prirara.zeo.media.RtpCallSession;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

public class DPSocketListener extends Thread{
	private DatagramSocket datagramSocket;
	int seq;
	InetAddress iPAddress;
	RtpCallSession rtpPlayer;
	int rtpHeaderRmove = 0;
	public DPSocketListener(DatagramSocket ds, RtpCallSession rtpPlayer, int seq, String headFlag) {
		this.datagramSocket = ds;
		this.seq = seq;
		try {
			// If no datagram arrives within 5000 ms, receive throws SocketTimeoutException and run
			// returns.
			datagramSocket.setSoTimeout(5000);
			iPAddress = InetAddress.getByName("localhost");
			this.rtpPlayer = rtpPlayer;
			// "0" means packets still carry the 12-byte RTP header
			if(headFlag.equals("0")){
				rtpHeaderRmove = 12;
			}
		}

		catch (Exception e) {
			e.printStackTrace();        	        
		}
	}

	@Override
	public void run() {
		byte[] buffer = new byte[4024];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

		try {
			Log.e("-----------", "-------head--------OPTMODE/OMS/STUN NOT  - > =  " + rtpHeaderRmove);
			while (true) {
				datagramSocket.receive(packet);
				// Datagrams shorter than the header are skipped. For example, with a 12-byte
				// header a 10-byte packet is dropped.
				if (packet.getLength() < rtpHeaderRmove) {
					continue;
				}
				
				// The copy runs to the end of the whole buffer, and only the length argument marks
				// the valid bytes. For example, a 172-byte packet with its header leaves 160
				// payload bytes.
				rtpPlayer.decodeAndPlay(Arrays.copyOfRange(packet.getData(),
						rtpHeaderRmove, (packet.getData().length)),
						(packet.getLength() - rtpHeaderRmove));
			}
		} catch (SocketTimeoutException e) {
			System.out.println("Socket Timeout");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
