package com.prirara.zeo.service;

import java.io.Serializable;
import java.util.ArrayList;

public class SipSettings implements Serializable {
   public static ArrayList<String> ptimeList = new ArrayList<String>();
     static SipSettings instance = null;
    String sipUser;
    String sipPassword;
    String sipDomain;
    String sipPort;
    String sipHeader;
    String primaryServer;
    String sipProxy;
    boolean balanceEnabled;
    boolean inviteEnabled;
    boolean outboundEnabled;
    boolean dpEnabled;

    private SipSettings() {
    }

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

    public String getSipDomain() {
        return sipDomain;
    }

    public void setSipDomain(String sipDomain) {
        this.sipDomain = sipDomain;
    }

    public String getSipPort() {
        return sipPort;
    }

    public void setSipPort(String sipPort) {
        this.sipPort = sipPort;
    }

    public String getSipHeader() {
        return sipHeader;
    }

    public void setSipHeader(String sipHeader) {
        this.sipHeader = sipHeader;
    }

    public boolean isBalanceEnabled() {
        return balanceEnabled;
    }

    public void setBalanceEnabled(boolean balanceEnabled) {
        this.balanceEnabled = balanceEnabled;
    }

    public boolean isInviteEnabled() {
        return inviteEnabled;
    }

    public void setInviteEnabled(boolean inviteEnabled) {
        this.inviteEnabled = inviteEnabled;
    }

    public boolean isOutboundEnabled() {
        return outboundEnabled;
    }

    public void setOutboundEnabled(boolean outboundEnabled) {
        this.outboundEnabled = outboundEnabled;
    }

    public boolean isDpEnabled() {
        return dpEnabled;
    }

    public void setDpEnabled(boolean dpEnabled) {
        this.dpEnabled = dpEnabled;
    }

    public String getPrimaryServer() {
        return primaryServer;
    }

    public void setPrimaryServer(String primaryServer) {
        this.primaryServer = primaryServer;
    }

    public String getSipProxy() {
        return sipProxy;
    }

    public void setSipProxy(String sipProxy) {
        this.sipProxy = sipProxy;
    }

    public static void setPtimeList(ArrayList<String> ptlist) {
       ptimeList = ptlist;
    }
}
