package com.prirara.zeo.service;

interface SipServiceInterface {
    void hangUp();
    void restart();
    void start();
    int getStatus();
    void stop();
    void configure(String fetchIp, String domain);
    void configureAccount(String user, String password, String domain, String port, String header);
    boolean isRegistered();
    void setMuted(boolean isMuted);
    void setCallOptions(boolean invite, boolean outbound, boolean balance, boolean dp, String ptimes, String proxy, String primaryIp);
    void setSpeakerOn(boolean value);
    void shutdown();
    void unregister(String number);
    void sendCommand(String opcode);
    void release();
}
