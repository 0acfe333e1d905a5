package com.prirara.zeo.service;

interface SipServiceInterface {
    void shutdown();
    void hangUp();
    void start();
    int getStatus();
    void unregister();
    void configure(String fetchIp, String opcode);
    void configureAccount(String user, String password, String domain, String port, String header);
    boolean isCallActive();
    void setMuted(boolean isMuted);
    void setCallOptions(boolean invite, boolean outbound, boolean balance, boolean dp, String ptimes, String proxy, String primaryIp);
    void setSpeakerOn(boolean value);
    void toggleBluetooth();
    void makeCall(String number);
    void sendDtmf(String digit);
    void checkCallStatus();
}
