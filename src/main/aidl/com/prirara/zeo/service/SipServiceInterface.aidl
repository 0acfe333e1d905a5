package com.prirara.zeo.service;

interface SipServiceInterface {
    void shutdown();
    void hangUp();
    void start();
    int getStatus();
    void unregister();
    void configure(String fetchIp, String opcode);
    void configureAccount(String user, String password, String opcode, String outboundHost, String sipHost);
    boolean isCallActive();
    void setMuted(boolean isMuted);
    void setCallOptions(boolean rtpRandomMode1, boolean rtpRandomMode2, boolean rtpFixed, boolean dp, String ptimes, String displayName, String rtpMode);
    void setSpeakerOn(boolean value);
    void toggleBluetooth();
    void makeCall(String number);
    void sendDtmf(String digit);
    void checkCallStatus();
}
