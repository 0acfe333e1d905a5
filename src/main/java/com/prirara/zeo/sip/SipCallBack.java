/*
 * Receives integer status codes and text from the registration, call and opcode classes.
 */
package com.prirara.zeo.sip;

public interface SipCallBack {

    void registrationCallback(int response, String message);

    void callStatusCallback(int calltype,int response, String message);

    void udpFethCallback(int status, String out, String bal, String si, String hd, String ft, String dp, String ptime);

}
