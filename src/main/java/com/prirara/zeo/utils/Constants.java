/*
 * Holds preference key names, signal codes and a few shared values; the fields are public, static
 * and not final, so any code can change them.
 */
package com.prirara.zeo.utils;

import java.util.ArrayList;

public class Constants {
	public static String autoLoginPref="user_autologin" ; 
	public static String alreadyLoggedPref= "user_already_logged" ; 
	public static int callStatusSignal=3023;
	public static int registrationSignal=3024;
	public static int provisioningSignal=3025;
	
	public static String phoneNumberPref= "phonenumber" ; 
	public static String otpPref= "otp" ; 

	/**
	 * Starts as "bal" and is replaced with the "$"-prefixed balance whenever fetchBalance gets a
	 * short enough reply.
	 */
	public static String lastBalance = "bal";
	/** Held by this app alone (signature level): only it may send the SIP status broadcasts. */
	public static String signalPermission = "com.zella.dialer.app.permission.SIP_SIGNAL";
	public static ArrayList<String> ptimeValues=new ArrayList<String>();

	public static String userDisplayNamePref="user_disp_name_pref";
	public static String rtpModePref = "1";
	public static String rtpRandMod1Pref="rtp_rand_mod1";
	public static String rtpRandMod2Pref="rtp_rand_mod2";
	public static String rtpFixedPref="rtp_fixed";
	public static String rtpUdpPref="isrtp_udp";
	
	public static boolean flagP = false;
	public static boolean flagQ = false;
	public static boolean flagR = false;

}
