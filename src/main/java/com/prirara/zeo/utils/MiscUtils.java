/*
 * Device helpers: an inclusive random integer, the first non-loopback local IP address, and a
 * probe that briefly records to see whether the microphone is free.
 */
package com.prirara.zeo.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class MiscUtils {
	
	/**
	 * Both ends are inclusive: for 3 and 5, Math.random()*3 truncates to 0, 1 or 2, giving 3, 4 or
	 * 5.
	 */
	public static int randomInRange(int start, int end) {
		return (int) (Math.random() * (end - start + 1)) + start;
	}
	public static String getLocalIpAddress(boolean useIPv4) {  
        String result = "127.0.0.1";
		try {
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());  
	        for (NetworkInterface intf : interfaces) {  
	            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());  
	            for (InetAddress addr : addrs) {  
	                if (!addr.isLoopbackAddress()) {  
	                    String sAddr = addr.getHostAddress();  
	                    // An address is taken as IPv6 when its text contains a colon.
	                    boolean isIPv4 = sAddr.indexOf(':')<0;  
	                      
	                    if (useIPv4) {  
	                        if (isIPv4) {
	                        	result = sAddr;
	                        	return result;
	                        }
	                    } else {  
	                        if (!isIPv4) {
	                            int delim = sAddr.indexOf('%');  
	                            // The zone suffix is cut and the rest upper-cased, so
	                            // "fe80::1%wlan0" becomes "FE80::1".
	                            result = delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
	                        	return result;
	                        }
	                    }  
	                }  
	            }  
	        }  
		} catch (Exception ex) { } // for now eat exceptions  
		return result;
	}  
	
	
	
	
	/**
	 * Uses a 44100 Hz mono recorder with a 44100-byte buffer; reports false if it was not stopped
	 * before starting or does not enter the recording state.
	 */
	public static boolean isMicAvailable(){
		int SAMPLE_RATE = 44100;
		Boolean available = true;
		AudioRecord audioInput = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
			        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_DEFAULT,
			        SAMPLE_RATE);
        try {
            if (audioInput.getRecordingState() != 
            	    AudioRecord.RECORDSTATE_STOPPED)
            	{
            	    available = false;
            	}

            audioInput.startRecording();
            
            if (audioInput.getRecordingState() != 
                    AudioRecord.RECORDSTATE_RECORDING)
                {
                    audioInput.stop();
                    available = false;
                }

                
            audioInput.stop();
        }
        catch (IllegalStateException e) {
            // The recorder did not initialise (the mic is held elsewhere or the device refused it).
            available = false;
        }
        finally{
            // Frees the microphone on every path, including a failed start.
            audioInput.release();
        }
        return available;
	}
}
