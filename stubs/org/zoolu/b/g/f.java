/*
 * Stand-in for the SIP library the app was built with (package org.zoolu, short names kept):
 * a small working replacement written for this project. See README.md.
 */
package org.zoolu.b.g;

import org.zoolu.b.a.a;
import org.zoolu.b.a.b;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.URI;
import javax.sip.header.CallIdHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;

/**
 * A SIP endpoint listening on ip:port over UDP (a JAIN-SIP stack of its own; the stack and
 * factories are made directly, so that they share this class's class loader). Answers to its
 * client transactions go to the transaction's handler; requests inside a call go to that call.
 */
public class f implements SipListener {

    /** What hears a client transaction's answers, or a call's incoming requests. */
    public interface Handler {
        void onResponse(ResponseEvent event);

        void onTimeout();

        void onRequest(RequestEvent event);
    }

    public static final HeaderFactory headers;
    public static final AddressFactory addresses;
    public static final MessageFactory messages;
    private static final AtomicInteger stacks = new AtomicInteger();

    static {
        try {
            headers = new gov.nist.javax.sip.header.HeaderFactoryImpl();
            addresses = new gov.nist.javax.sip.address.AddressFactoryImpl();
            messages = new gov.nist.javax.sip.message.MessageFactoryImpl();
        } catch (Exception ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    public final String ip;
    public final int port;
    public final SipStack stack;
    public final SipProvider sip;
    /** Calls by Call-ID, for the requests they receive. */
    public final Map<String, Handler> calls = new ConcurrentHashMap<>();
    private b proxy;

    public f(String ip, int port) {
        this.ip = ip;
        this.port = port;
        try {
            Properties properties = new Properties();
            properties.setProperty("javax.sip.STACK_NAME", "zoolu-" + port + "-" + stacks.incrementAndGet());
            properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
            stack = new gov.nist.javax.sip.SipStackImpl(properties);
            sip = stack.createSipProvider(stack.createListeningPoint(ip, port, "udp"));
            sip.addSipListener(this);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Sets the outbound proxy every request goes to. */
    public void a(b proxy) {
        this.proxy = proxy;
    }

    /** Stops listening. */
    public void a() {
        stack.stop();
    }

    /** The contact address of that user here. */
    public a d(String user) {
        return new a(new b(user, ip + ":" + port));
    }

    public URI uri(b url) throws Exception {
        return addresses.createURI(url.toString());
    }

    public Address address(a nameAddress) {
        try {
            return addresses.createAddress(nameAddress.toString());
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    /** Sends the request through the outbound proxy, when there is one. */
    public void route(Request request) throws Exception {
        if (proxy != null) {
            javax.sip.address.SipURI hop = (javax.sip.address.SipURI) uri(proxy);
            hop.setLrParam();
            request.addHeader(headers.createRouteHeader(addresses.createAddress(hop)));
        }
    }

    @Override
    public void processResponse(ResponseEvent event) {
        if (event.getClientTransaction() != null && event.getClientTransaction().getApplicationData() != null) {
            ((Handler) event.getClientTransaction().getApplicationData()).onResponse(event);
        }
    }

    @Override
    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        Handler call = calls.get(((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId());
        if (call != null) {
            call.onRequest(event);
        } else if (!Request.ACK.equals(request.getMethod())) {
            answer(event, 481);
        }
    }

    /** Answers a received request with that status. */
    public void answer(RequestEvent event, int status) {
        try {
            ServerTransaction transaction = event.getServerTransaction();
            if (transaction == null) {
                transaction = sip.getNewServerTransaction(event.getRequest());
            }
            transaction.sendResponse(messages.createResponse(status, event.getRequest()));
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
        if (event.getClientTransaction() != null && event.getClientTransaction().getApplicationData() != null) {
            ((Handler) event.getClientTransaction().getApplicationData()).onTimeout();
        }
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }
}
