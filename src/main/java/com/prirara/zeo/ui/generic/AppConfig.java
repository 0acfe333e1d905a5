package com.prirara.zeo.ui.generic;

import android.media.AudioManager;
import android.view.View;

import com.prirara.zeo.service.SipServiceInterface;

/**
 * Settings and state shared by the screens and the SIP service.
 */
public class AppConfig {

    /** Turns on the screens' and services' debug logging. */
    public static boolean debug = false;

    /**
     * The provider's subscriber API and its SIP provisioning server. They point at this machine,
     * where the provider stand-in (stubs/provider) listens.
     */
    public static String apiBaseUrl = "http://127.0.0.1:8090/";
    public static String baseUrl = apiBaseUrl;
    public static String udpServer = "127.0.0.1:5070";
    public static String opcode = "201786";

    public static SipServiceInterface sipService;
    public static AudioManager audioManager;
    public static int savedVolumeStream;
    /** The root view of the dial pad sheet that is showing. */
    public static View currentView;
    public static int offscreenPageLimit = 2;

    public static String callNumber = "";
    public static boolean callActive = false;
    public static boolean incallError = false;
    public static String incallErrorMessage = "";
    public static String sipStatus = "";
    public static boolean statusPending = false;
    public static boolean sipErrorActive = false;
    public static String sipErrorMessage = "";
    public static String subscriberId;
    public static String subscriberPwd;

    public static boolean micBoosterOn = false;
    public static boolean speakerBoosterOn = false;
    public static double micGain = 1;
    public static double speakerGain = 1;
    public static String micBoosterPref = "mic_booster";
    public static String speakerBoosterPref = "speaker_booster";
    public static String micVolumePref = "mic_volume";
    public static String speakerVolumePref = "speaker_volume";
    public static String toolbarColorPref = "toolbar_color";
    public static String navigationHeaderColorPref = "navigation_header_color";
}
