/*
 * Bound Android service that gives clients one binder interface for provisioning (the opcode
 * fetch), SIP registration and call control, and sends the results back as broadcasts limited to
 * this app's package. Binder methods that build or drive the SIP objects post Runnables to one
 * shared HandlerThread through TaskExecutor, so those steps run one at a time in the order they
 * were submitted. Account values live both in the SipSettings singleton and in this instance's
 * fields, and the queued tasks read the fields when they run. The fetch client, registration and
 * call report back through sipCallBack, which turns each report into a broadcast.
 */
package com.prirara.zeo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.prirara.zeo.logging.Logger;
import com.prirara.zeo.logging.LoggerFactory;
import com.prirara.zeo.media.RtpCallSession;
import com.prirara.zeo.sip.OpcodeClient;
import com.prirara.zeo.sip.SipCall;
import com.prirara.zeo.sip.SipCallBack;
import com.prirara.zeo.sip.SipRegistration;
import com.prirara.zeo.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class   SipService extends Service {

    static Logger logger = LoggerFactory.getLogger( SipService.class ) ;
    /**
     * Static, so the fetch client, registration and call are shared by every instance of this
     * class; start() builds a new fetch client only while this is null.
     */
    static OpcodeClient fetchService;
    static SipRegistration sipClient;
    static SipCall sipInvite;
    /**
     * Created on first use by getExecutor(); every executor posts to the one looper from
     * getExecutorLooper().
     */
    private TaskExecutor executor;
    private static HandlerThread executorThread;
    /**
     * Account values used to build SipRegistration and SipCall; set by configureAccount() or
     * loadSipSettings() and read by queued tasks when they run, not when they are queued.
     */
    String sipUser;
    String sipPassword;
    String opcode;
    String outboundHost;
    String sipHost;
    String fetchIp;

    public SipService() {
        logger.debug( "Sip Service instance created...." );
    }

    // Runs submitted tasks one after another on the shared executor thread.
    public static class TaskExecutor extends Handler {

        TaskExecutor() {
            super( SipService.getExecutorLooper() );
        }

        /**
         * Catches Throwable so a failing task is only logged and the executor thread goes on to
         * run later tasks.
         */
        private void runTask(Runnable r) {
            try {
                r.run();
            } catch (Throwable t) {
                SipService.logger.errorWithThrowable( "run task: " + r, t );
            }
        }

        public void submit(Runnable r) {
            // The Runnable travels as msg.obj with what 0, so handleMessage gets it on the
            // executor thread in first-in, first-out order.
            Message.obtain( this, 0, r ).sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            Object obj = msg.obj;
            if ((obj instanceof Runnable)) {
                runTask( (Runnable) obj );
            } else {
              SipService.logger.warn( "SipServiceExecutor can't handle msg: " + msg );
            }
        }
    }

    private final SipServiceInterface.Stub binder = new SipServiceInterface.Stub() {
        @Override
        public void shutdown() {
            if (sipInvite != null) {
                sipInvite.shutdown();
            }
            if (sipClient != null) {
                sipClient.unregister();
                sipClient.shutdown();
            }
            if (fetchService != null) {
                fetchService.stop();
                fetchService = null;
            }
            SipService.this.stopSelf();
        }

        @Override
        public void hangUp() {
            SipService.this.getExecutor().submit( new Runnable() {
                @Override
                public void run() {
                    if (sipInvite != null) {
                        sipInvite.hangup();
                    }
                }
            } );
        }

        @Override
        public void start() {
            if (fetchService == null) {
                SipService.this.getExecutor().submit( new Runnable() {
                    @Override
                    public void run() {
                        fetchService = new OpcodeClient( sipCallBack );
                        logger.verbose( "Fetch service created" );
                    }
                } );
            }
        }


        @Override
        public int getStatus() throws RemoteException {
            return 0;
        }

        @Override
        public void unregister() {
            if (sipClient != null) {
                sipClient.unregister();
                sipClient = null;
            }
        }

        @Override
        public void configure(String fetchIp, String opcode) {
            SipSettings.getInstance().setOpcode( opcode );
            SipService.this.opcode = opcode;
            SipService.this.fetchIp = fetchIp;
            Log.e( "main BroadcastReceiversipFetchl  fetch_ip = ", SipService.this.fetchIp + "-------> , op= " + SipService.this.opcode );
            SipService.this.getExecutor().submit( new Runnable() {
                @Override
                public void run() {
                    fetchService.sendOpcode( SipService.this.fetchIp, SipService.this.opcode );
                }
            } );
        }


        @Override
        public void configureAccount(String user, String password, String opcode, String outboundHost, String sipHost) throws RemoteException {
            SipService.this.loadSipSettings();
            SipSettings settings = SipSettings.getInstance();
            settings.setSipUser( user );
            settings.setSipPassword( password );
            settings.setOpcode( opcode );
            settings.setOutboundHost( outboundHost );
            settings.setSipHost( sipHost );
            SipService.this.sipUser = user;

            SipService.this.sipPassword = password;
            SipService.this.opcode = opcode;
            SipService.this.outboundHost = outboundHost;
            SipService.this.sipHost = sipHost;
            // On the executor, the old registration is unregistered and shut down before the new
            // one is built; refresh() starts registration, and the outcome comes back through
            // registrationCallback as a home broadcast.
            SipService.this.getExecutor().submit( new Runnable() {

                @Override
                public void run() {
                    if (sipClient != null) {
                        sipClient.unregister();
                        sipClient.shutdown();
                    }
                    sipClient = new SipRegistration( sipUser, sipPassword, SipService.this.sipHost, SipService.this.outboundHost,
                            SipService.this.opcode, sipCallBack );
                    sipClient.refresh();

                }
            } );
        }

        @Override
        public boolean isCallActive() throws RemoteException {
            if (sipInvite != null) {
                return sipInvite.isActive();
            }
            return false;
        }

        @Override
        public void setMuted(boolean isMuted) {
            // Mute is a static flag on RtpCallSession, not a setting of the current SipCall
            // object.
            if (isMuted) {
                RtpCallSession.encodingEnabled = false;
            } else {
                RtpCallSession.encodingEnabled = true;
            }
        }

        @Override
        public void setCallOptions(boolean rtpRandomMode1, boolean rtpRandomMode2, boolean rtpFixed, boolean dp, String ptimes, String displayName, String rtpMode) {
            SipSettings settings = SipSettings.getInstance();
            settings.setRtpRandomMode1( rtpRandomMode1 );
            settings.setRtpRandomMode2( rtpRandomMode2 );
            settings.setRtpFixed( rtpFixed );
            settings.setDpEnabled( dp );
            settings.setRtpMode( rtpMode );
            settings.setDisplayName( displayName );
            // Splits on commas only: "20,40" gives ["20","40"], while "20, 40" gives ["20"," 40"]
            // because nothing is trimmed. A null ptimes throws before any list is stored, though
            // the settings set above are kept.
            ArrayList ptimeList = new ArrayList( Arrays.asList( ptimes.split( "," ) ) );
            SipSettings.setPtimeList( ptimeList );
            for (Object s : ptimeList) {
                Log.e( " ptimelist  loadptime ", "------------->  " + s );

            }
            Log.e( " ptimelist  loadptime ", "------------->  " + ptimes );
            Log.e( "sip invite ", "--invite loadptime / divide- > " + settings.isDpEnabled() + " | " + settings.isRtpFixed() + " | " + settings.isRtpRandomMode1() );
        }

        @Override
        public void setSpeakerOn(boolean value) {
            // The value argument is only logged; toggleSpeaker() is called either way.
            Log.e( "spkphone", "--------spkphone--------->   1 |  " + value );
            if (sipInvite != null) {
                sipInvite.toggleSpeaker();
            }
        }

        @Override
        public void toggleBluetooth() {
            if (sipInvite != null) {
                sipInvite.toggleBluetooth();
            }
        }

        @Override
        public void makeCall(final String number) {
            SipService.this.getExecutor().submit( new Runnable() {
                @Override
                public void run() {

                    if (sipInvite != null) {
                        sipInvite.shutdown();
                    }
                    sipInvite = new SipCall( sipUser, sipPassword, sipHost, outboundHost, opcode, sipCallBack, getApplicationContext() );
                    sipInvite.makeCall( number );
                }
            } );
        }


        @Override
        public void sendDtmf(final String digit) {
            SipService.this.getExecutor().submit( new Runnable() {
                @Override
                public void run() {
                    // Queued behind any pending makeCall, so the digit goes to the call that task
                    // created.
                    sipInvite.sendDtmf( digit );
                }
            } );
        }

        @Override
        public void checkCallStatus() {
            logger.verbose( "Checking active call status " + sipInvite );
            if (sipInvite != null) {
                logger.verbose( "SipInvite intanse  avaliable  :" + sipInvite.isActive() );
            }
        }

    };

    SipCallBack sipCallBack = new SipCallBack() {

        @Override
        public void udpFethCallback(int status, String outBound, String balance, String sip, String header, String footer, String dp, String ptime) {
            logger.verbose( "Fetch :" + status );
            String response = "emptyRes";
            if (status == 3000) {
                JSONObject object = new JSONObject();
                try {
                    object.put( "status", status );
                    object.put( "sip", sip.trim() );
                    object.put( "outBound", outBound.trim() );
                    object.put( "balance", balance.trim() );
                    object.put( "footer", footer.trim() );
                    object.put( "header", header.trim() );
                    object.put( "dp", dp.trim() );
                    object.put( "ptime", ptime == null ? null : ptime.trim() );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                response = object.toString();
            }
            sendStartBroadcast( status, "", Constants.provisioningSignal, response );
            sendInCallBroadcast( status, "", Constants.provisioningSignal, response );

        }

        @Override
        public void callStatusCallback(int statusCode, int status, String reason) {
            sendCallStatusBroadcast( statusCode, status, reason, Constants.callStatusSignal );
        }

        @Override
        public void registrationCallback(int statusCode, String reason) {
            sendHomeBroadcast( statusCode, reason, Constants.registrationSignal );
        }

    };

    /**
     * setPackage restricts delivery to receivers in this app; the three other senders do the same
     * and differ only in action and extras.
     */
    private void sendHomeBroadcast(int code, String reason, int broadcastCode) {

        Intent sendBackIntent = new Intent();
        sendBackIntent.setAction( "com.prirara.ua.homereceiver" );
        sendBackIntent.setPackage( getPackageName() );

        sendBackIntent.putExtra( "sig_status", code );
        sendBackIntent.putExtra( "Signal_type", broadcastCode );
        sendBackIntent.putExtra( "sig_reason", reason );
        sendBroadcast( sendBackIntent );
    }

    private void sendCallStatusBroadcast(int code, int status, String reason, int broadcastCode) {

        // Shares its action with sendInCallBroadcast, so receivers tell the two apart by
        // Signal_type and by SIG_CALL_STATUS being present.
        Intent sendBackIntent = new Intent();
        sendBackIntent.setAction( "com.prirara.ua.incallreceiver" );
        sendBackIntent.setPackage( getPackageName() );

        sendBackIntent.putExtra( "SIG_CALL_STATUS", code );
        sendBackIntent.putExtra( "sig_status", status );
        sendBackIntent.putExtra( "Signal_type", broadcastCode );
        sendBackIntent.putExtra( "sig_reason", reason );
        sendBroadcast( sendBackIntent );
    }


    private void sendStartBroadcast(int code, String reason, int broadcastCode, String response) {

        Intent sendBackIntent = new Intent();
        sendBackIntent.setAction( "com.prirara.ua.startreceiver" );
        sendBackIntent.setPackage( getPackageName() );
        sendBackIntent.putExtra( "sig_status", code );
        sendBackIntent.putExtra( "Signal_type", broadcastCode );
        sendBackIntent.putExtra( "udpresponse", response );
        sendBackIntent.putExtra( "sig_reason", reason );
        sendBroadcast( sendBackIntent );

    }

    private void sendInCallBroadcast(int code, String reason, int broadcastCode, String response) {

        Intent sendBackIntent = new Intent();
        sendBackIntent.setAction( "com.prirara.ua.incallreceiver" );
        sendBackIntent.setPackage( getPackageName() );
        sendBackIntent.putExtra( "sig_status", code );
        sendBackIntent.putExtra( "Signal_type", broadcastCode );
        sendBackIntent.putExtra( "udpresponse", response );
        sendBackIntent.putExtra( "sig_reason", reason );

        sendBroadcast( sendBackIntent );
    }

    /**
     * Static, so every TaskExecutor shares one thread, which is started only the first time.
     * getLooper() waits until the thread's looper is ready.
     */
    private static Looper getExecutorLooper() {
        if (executorThread == null) {
          SipService.logger.debug( "Creating new handler thread" );
            executorThread = new HandlerThread( "SipService.Executor" );
            executorThread.start();
        }
        return executorThread.getLooper();
    }

    public TaskExecutor getExecutor() {
        if (executor == null) {
            executor = new TaskExecutor();
        }
        return executor;
    }


    /**
     * Copies the singleton's account values into this instance's fields.
     */
    public void loadSipSettings() {
        sipUser = SipSettings.getInstance().getSipUser();
        sipPassword = SipSettings.getInstance().getSipPassword();
        opcode = SipSettings.getInstance().getOpcode();
        outboundHost = SipSettings.getInstance().getOutboundHost();
        sipHost = SipSettings.getInstance().getSipHost();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart( intent, startId );
    }

    @Override
    public void onCreate() {
      SipService.logger.debug( "Sip Service onCreate...." );
        try {
            this.binder.start();
        } catch (RemoteException e) {
          SipService.logger.exception( e );
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
      SipService.logger.debug( "Sip Service onStartCommand flag is " + flags + " startId is " + startId );
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }
}
