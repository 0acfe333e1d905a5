/*
 * Process-wide singleton holding the SIP account values and call options that SipService's binder
 * methods write and loadSipSettings reads back. The fields are plain and unsynchronized, and the
 * RTP, display-name and DP options are only written and logged by the service. The packet-time
 * list is kept in a separate static field and is replaced as a whole.
 */
package com.prirara.zeo.service;

import java.io.Serializable;
import java.util.ArrayList;

public class SipSettings implements Serializable {
   /**
    * Starts empty; setPtimeList swaps in a new list rather than adding to this one. Each entry is
    * one comma-separated piece of the text given to setCallOptions.
    */
   public static ArrayList<String> ptimeList = new ArrayList<String>();
     static SipSettings instance = null;
    String sipUser;
    String sipPassword;
    String opcode;
    String outboundHost;
    String sipHost;
    String rtpMode;
    String displayName;
    boolean rtpFixed;
    boolean rtpRandomMode1;
    boolean rtpRandomMode2;
    boolean dpEnabled;

    private SipSettings() {
    }

    /**
     * Creates the instance on first call with no locking and returns that same object afterwards.
     */
    public static SipSettings getInstance() {
        if (instance == null){
            instance = new SipSettings();
        }
        return instance;
    }

    public String getSipUser() {
        return sipUser;
    }

    public void setSipUser(String sipUser) {
        this.sipUser = sipUser;
    }

    public String getSipPassword() {
        return sipPassword;
    }

    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    public String getOpcode() {
        return opcode;
    }

    public void setOpcode(String opcode) {
        this.opcode = opcode;
    }

    public String getOutboundHost() {
        return outboundHost;
    }

    public void setOutboundHost(String outboundHost) {
        this.outboundHost = outboundHost;
    }

    public String getSipHost() {
        return sipHost;
    }

    public void setSipHost(String sipHost) {
        this.sipHost = sipHost;
    }

    public boolean isRtpFixed() {
        return rtpFixed;
    }

    public void setRtpFixed(boolean rtpFixed) {
        this.rtpFixed = rtpFixed;
    }

    public boolean isRtpRandomMode1() {
        return rtpRandomMode1;
    }

    public void setRtpRandomMode1(boolean rtpRandomMode1) {
        this.rtpRandomMode1 = rtpRandomMode1;
    }

    public boolean isRtpRandomMode2() {
        return rtpRandomMode2;
    }

    public void setRtpRandomMode2(boolean rtpRandomMode2) {
        this.rtpRandomMode2 = rtpRandomMode2;
    }

    public boolean isDpEnabled() {
        return dpEnabled;
    }

    public void setDpEnabled(boolean dpEnabled) {
        this.dpEnabled = dpEnabled;
    }

    public String getRtpMode() {
        return rtpMode;
    }

    public void setRtpMode(String rtpMode) {
        this.rtpMode = rtpMode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show through
     * ptimeList.
     */
    public static void setPtimeList(ArrayList<String> ptlist) {
       ptimeList = ptlist;
    }
}
