/*
 * Stand-in for the app's provider, written for this project (see README.md): its subscriber
 * HTTP API (OTP sign-in, balance, fund transfer, voucher recharge, histories) and its SIP server
 * (OPCODE provisioning, registrar, call peer echoing RTP), on this machine, state in memory.
 * Opcodes and vouchers come from opcodes.txt and vouchers.txt beside this file (an opcode whose
 * ptime is "-" is answered without a ptime header).
 * Run: mvn -q compile exec:java -Dprovider.http=8090 -Dprovider.sip=5070
 */
package provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

public class ProviderStandIn implements SipListener {

    static final String REALM = "zella";
    static final String DATE = "yyyy-MM-dd HH:mm:ss";
    /** How long a call rings before it is answered. */
    static final long RINGING_MS = 200;

    public static class Account {
        public final String username;
        public String password;
        final String mobileNo;
        public double balance = 0;
        public long registeredUntil = 0;
        final List<Map<String, String>> payments = new ArrayList<>();

        Account(String username, String mobileNo) {
            this.username = username;
            this.mobileNo = mobileNo;
        }
    }

    /** A call in progress: its echo socket and where the caller receives. */
    static class Call {
        final Request invite;
        final DatagramSocket echo;
        volatile InetSocketAddress caller;

        Call(Request invite, DatagramSocket echo, InetSocketAddress caller) {
            this.invite = invite;
            this.echo = echo;
            this.caller = caller;
        }
    }

    public final int httpPort;
    public final int sipPort;
    final SecureRandom random = new SecureRandom();
    final Map<String, String> opcodes = new LinkedHashMap<>();
    final Map<String, String> vouchers = new HashMap<>();
    final Set<String> usedVouchers = new HashSet<>();
    /** The OTPs sent, by mobile number (what its SMS gateway would deliver). */
    public final Map<String, String> otps = new ConcurrentHashMap<>();
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    final List<Map<String, String>> transfers = new ArrayList<>();
    final Map<String, Call> calls = new ConcurrentHashMap<>();
    /** The DTMF digits received by INFO, in order. */
    public final StringBuffer dtmf = new StringBuffer();
    final HttpServer http;
    final SipStack stack;
    final SipProvider sip;
    final HeaderFactory headers;
    final MessageFactory messages;

    public ProviderStandIn(int httpPort, int sipPort) throws Exception {
        load("opcodes.txt", opcodes);
        load("vouchers.txt", vouchers);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handleHttp);
        http.start();
        this.httpPort = http.getAddress().getPort();
        if (sipPort == 0) {
            try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
                sipPort = probe.getLocalPort();
            }
        }
        this.sipPort = sipPort;
        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", "provider-" + sipPort);
        properties.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "off");
        properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
        stack = new gov.nist.javax.sip.SipStackImpl(properties);
        sip = stack.createSipProvider(stack.createListeningPoint("127.0.0.1", sipPort, "udp"));
        sip.addSipListener(this);
        headers = new gov.nist.javax.sip.header.HeaderFactoryImpl();
        messages = new gov.nist.javax.sip.message.MessageFactoryImpl();
    }

    public static void main(String[] args) throws Exception {
        ProviderStandIn provider = new ProviderStandIn(Integer.getInteger("provider.http", 8090),
                Integer.getInteger("provider.sip", 5070));
        System.out.println("Provider stand-in: HTTP on 127.0.0.1:" + provider.httpPort + ", SIP on 127.0.0.1:" + provider.sipPort);
    }

    /** How many calls are in progress. */
    public int callCount() {
        return calls.size();
    }

    /** The far end hangs up every call: a BYE to each caller. */
    public synchronized void hangUpCalls() throws Exception {
        for (Call call : calls.values()) {
            Request invite = call.invite;
            ToHeader to = (ToHeader) invite.getHeader(ToHeader.NAME);
            FromHeader from = (FromHeader) invite.getHeader(FromHeader.NAME);
            Request bye = messages.createRequest(((javax.sip.header.ContactHeader) invite.getHeader("Contact")).getAddress().getURI(),
                    Request.BYE, (CallIdHeader) invite.getHeader(CallIdHeader.NAME), headers.createCSeqHeader(1L, Request.BYE),
                    headers.createFromHeader(to.getAddress(), Integer.toHexString(callId(invite).hashCode())),
                    headers.createToHeader(from.getAddress(), from.getTag()),
                    java.util.Collections.singletonList(headers.createViaHeader("127.0.0.1", sipPort, "udp", null)),
                    headers.createMaxForwardsHeader(70));
            sip.sendRequest(bye);
            call.echo.close();
        }
        calls.clear();
    }

    public void stop() {
        http.stop(0);
        stack.stop();
        for (Call call : calls.values()) {
            call.echo.close();
        }
    }

    void load(String name, Map<String, String> into) throws Exception {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                ProviderStandIn.class.getResourceAsStream(name), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] parts = line.trim().split("\\s+", 2);
                if (parts.length == 2) {
                    into.put(parts[0], parts[1]);
                }
            }
        }
    }

    // ---- HTTP: the subscriber API ----

    void handleHttp(HttpExchange exchange) {
        try {
            Map<String, String> form = new HashMap<>();
            // A field in both the form body and the URL is taken from the body.
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
            parseForm(exchange.getRequestURI().getRawQuery(), form);
            String path = exchange.getRequestURI().getPath();
            String answer;
            synchronized (this) {
                answer = path.equals("/balance") ? balance(form.get("key")) : api(path.replace("/subscriber/", ""), form);
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    static void parseForm(String text, Map<String, String> form) throws Exception {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    static String reply(int code, String message) {
        return "{\"code\":" + code + ",\"message\":\"" + message + "\"}";
    }

    static String amount(double value) {
        return String.format(Locale.US, "%.4f", value);
    }

    String api(String call, Map<String, String> form) throws Exception {
        if (call.equals("otprequest")) {
            String mobileNo = form.getOrDefault("mobileNo", "");
            if (!mobileNo.matches("[0-9]{10,15}")) {
                return reply(400, "Invalid mobile number");
            }
            // The code is only printed to standard output here and kept in otps rather than
            // delivered by SMS, so whoever drives a sign-in reads it from the console or from that
            // map; for example, a random draw of 42 is printed as R-0042.
            String otp = String.format("%04d", random.nextInt(10000));
            otps.put(mobileNo, otp);
            System.out.println("SMS to " + mobileNo + ": Your code is R-" + otp);
            return reply(200, "OTP sent");
        }
        if (call.equals("otpverify")) {
            String mobileNo = form.getOrDefault("mobileNo", "");
            if (otps.get(mobileNo) == null || !otps.get(mobileNo).equals(form.get("otpValue"))) {
                return reply(401, "Invalid OTP");
            }
            otps.remove(mobileNo);
            Account account = accounts.computeIfAbsent("OTP" + mobileNo, name -> new Account(name, mobileNo));
            account.password = Long.toHexString(random.nextLong());
            return "{\"code\":200,\"message\":\"OTP verified\",\"data\":{\"username\":\"" + account.username
                    + "\",\"password\":\"" + account.password + "\",\"mobileNo\":\"" + mobileNo + "\"}}";
        }
        Account account = accounts.get(form.getOrDefault("subscriberId", ""));
        if (account == null || !account.password.equals(form.get("subscriberPwd"))) {
            return reply(401, "Invalid subscriber");
        }
        String now = new SimpleDateFormat(DATE).format(new Date());
        switch (call) {
            case "transferamount": {
                Account to = accounts.get(form.getOrDefault("to", ""));
                double value;
                try {
                    value = Double.parseDouble(form.getOrDefault("amount", ""));
                } catch (NumberFormatException e) {
                    return reply(400, "Invalid amount");
                }
                if (to == null || to == account) {
                    return reply(404, "Invalid recipient");
                }
                if (value <= 0 || value > account.balance) {
                    return reply(402, "Insufficient balance");
                }
                account.balance -= value;
                credit(to, value, "Transfer", now);
                Map<String, String> transfer = new HashMap<>();
                transfer.put("from", account.username);
                transfer.put("to", to.username);
                transfer.put("date", now);
                transfer.put("amount", amount(value));
                transfers.add(transfer);
                return reply(200, "Transfer successful");
            }
            case "rechargepin": {
                String pin = form.getOrDefault("pin", "");
                if (!vouchers.containsKey(pin) || !usedVouchers.add(pin)) {
                    return reply(404, "Invalid or used voucher");
                }
                credit(account, Double.parseDouble(vouchers.get(pin)), "Voucher", now);
                return reply(200, "Recharge successful");
            }
            case "paymenthistory":
            case "transferhistory": {
                SimpleDateFormat format = new SimpleDateFormat(DATE);
                Date from = format.parse(form.get("fromdate"));
                Date to = format.parse(form.get("todate"));
                List<Map<String, String>> rows = call.equals("paymenthistory") ? account.payments : transfers;
                StringBuilder records = new StringBuilder();
                for (Map<String, String> row : rows) {
                    Date when = format.parse(row.containsKey("date") ? row.get("date") : row.get("Fund-added-Time"));
                    boolean mine = call.equals("paymenthistory")
                            || account.username.equals(row.get("from")) || account.username.equals(row.get("to"));
                    if (mine && !when.before(from) && !when.after(to)) {
                        records.append(records.length() == 0 ? "" : ",").append(json(row));
                    }
                }
                return "{\"code\":200,\"message\":\"OK\",\"records\":[" + records + "]}";
            }
            default:
                return reply(404, "Unknown request");
        }
    }

    void credit(Account account, double value, String type, String now) {
        Map<String, String> payment = new HashMap<>();
        payment.put("Balance-Before-Payment", amount(account.balance));
        payment.put("Fund-added-Time", now);
        payment.put("Amount-Added", amount(value));
        payment.put("Payment-Type", type);
        account.payments.add(payment);
        account.balance += value;
    }

    static String json(Map<String, String> row) {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, String> field : row.entrySet()) {
            text.append(text.length() == 1 ? "" : ",").append('"').append(field.getKey()).append("\":\"").append(field.getValue()).append('"');
        }
        return text.append('}').toString();
    }

    /** key: base64 of {code:OPCODE,pin:'USER',password:'PW'}; the answer: base64 of the balance, or of a refusal. */
    String balance(String key) {
        String text = key == null ? "" : new String(Base64.getMimeDecoder().decode(key), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\\{code:([^,]*),pin:'([^']*)',password:'([^']*)'}").matcher(text.trim());
        Account account = m.matches() ? accounts.get(m.group(2)) : null;
        String answer = account != null && opcodes.containsKey(m.group(1)) && account.password.equals(m.group(3))
                ? amount(account.balance) : "Invalid subscriber credentials";
        return Base64.getEncoder().encodeToString(answer.getBytes(StandardCharsets.UTF_8));
    }

    // ---- SIP: provisioning, registrar and call peer ----

    @Override
    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        try {
            synchronized (this) {
                switch (request.getMethod()) {
                    case "OPCODE":
                        opcode(request);
                        break;
                    case Request.REGISTER:
                        register(request);
                        break;
                    case Request.INVITE:
                        invite(request);
                        break;
                    case Request.ACK:
                        Call call = calls.get(callId(request));
                        if (call != null && request.getRawContent() != null) {
                            call.caller = sdpAddress(new String(request.getRawContent()));
                        }
                        break;
                    case Request.INFO:
                        String body = new String(request.getRawContent());
                        Matcher signal = Pattern.compile("Signal=(\\S)").matcher(body);
                        if (signal.find()) {
                            dtmf.append(signal.group(1));
                        }
                        send(respond(request, Response.OK));
                        break;
                    case Request.BYE:
                        Call ended = calls.remove(callId(request));
                        if (ended != null) {
                            ended.echo.close();
                        }
                        send(respond(request, Response.OK));
                        break;
                    default:
                        send(respond(request, Response.OK));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String callId(Request request) {
        return ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
    }

    Response respond(Request request, int status) throws Exception {
        return respond(request, status, null);
    }

    Response respond(Request request, int status, String reason) throws Exception {
        Response response = messages.createResponse(status, request);
        if (reason != null) {
            response.setReasonPhrase(reason);
        }
        ToHeader to = (ToHeader) response.getHeader(ToHeader.NAME);
        if (to.getTag() == null) {
            to.setTag(Integer.toHexString(callId(request).hashCode()));
        }
        return response;
    }

    void send(Response response) throws Exception {
        sip.sendResponse(response);
    }

    String address() {
        return "127.0.0.1:" + sipPort;
    }

    void opcode(Request request) throws Exception {
        String ptime = opcodes.get(((SipURI) request.getRequestURI()).getUser());
        if (ptime == null) {
            send(respond(request, Response.NOT_FOUND));
            return;
        }
        Response response = respond(request, Response.OK);
        String[][] fields = {{"out", address()}, {"bal", "http://127.0.0.1:" + httpPort + "/balance?"},
                {"si", address()}, {"hd", "Zella"}, {"ft", "Zella VoIP"}, {"dp", "1"}, {"ptime", ptime}};
        for (String[] field : fields) {
            if (!field[1].equals("-")) {
                response.addHeader(headers.createHeader(field[0], field[1]));
            }
        }
        send(response);
    }

    Account caller(Request request) {
        return accounts.get(((SipURI) ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI()).getUser());
    }

    /**
     * Whether the request carries the account's digest credentials; if it carries none, a
     * challenge is sent, and if they are wrong, 403.
     */
    boolean authenticated(Request request, Account account, boolean proxy) throws Exception {
        AuthorizationHeader auth = (AuthorizationHeader) request.getHeader(proxy ? "Proxy-Authorization" : AuthorizationHeader.NAME);
        if (auth == null) {
            Response challenge = respond(request, proxy ? Response.PROXY_AUTHENTICATION_REQUIRED : Response.UNAUTHORIZED);
            javax.sip.header.WWWAuthenticateHeader header = proxy ? headers.createProxyAuthenticateHeader("Digest")
                    : headers.createWWWAuthenticateHeader("Digest");
            header.setRealm(REALM);
            header.setNonce(Long.toHexString(random.nextLong()));
            header.setAlgorithm("MD5");
            challenge.addHeader(header);
            send(challenge);
            return false;
        }
        String ha1 = md5(account.username + ":" + auth.getRealm() + ":" + account.password);
        String ha2 = md5(request.getMethod() + ":" + auth.getURI());
        if (!auth.getUsername().equals(account.username) || !md5(ha1 + ":" + auth.getNonce() + ":" + ha2).equals(auth.getResponse())) {
            send(respond(request, Response.FORBIDDEN));
            return false;
        }
        return true;
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    void register(Request request) throws Exception {
        Account account = caller(request);
        if (account == null) {
            send(respond(request, Response.NOT_FOUND));
            return;
        }
        if (!authenticated(request, account, false)) {
            return;
        }
        ExpiresHeader expires = (ExpiresHeader) request.getHeader(ExpiresHeader.NAME);
        int seconds = expires == null ? 3600 : expires.getExpires();
        account.registeredUntil = seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000L;
        Response response = respond(request, Response.OK);
        if (request.getHeader("Contact") != null) {
            response.addHeader(request.getHeader("Contact"));
            response.addHeader(headers.createExpiresHeader(seconds));
        }
        send(response);
    }

    /**
     * Every INVITE that gets past the checks below, and that offers audio format 0, 8 or 18, is
     * answered by this process itself, whatever number its Request-URI names. It sends 180
     * Ringing, then 200 OK after RINGING_MS. That answer carries an SDP naming a local socket that
     * returns each RTP packet to the caller, so no far party is ever reached. The balance is only
     * tested for being above zero and is never charged for the call.
     */
    void invite(Request request) throws Exception {
        Account account = caller(request);
        if (account == null) {
            send(respond(request, Response.FORBIDDEN, "Contact Admin"));
            return;
        }
        if (!authenticated(request, account, true)) {
            return;
        }
        if (account.registeredUntil < System.currentTimeMillis()) {
            send(respond(request, Response.TEMPORARILY_UNAVAILABLE, "Server Reset"));
            return;
        }
        if (account.balance <= 0) {
            send(respond(request, Response.PAYMENT_REQUIRED, "Limit Exceed"));
            return;
        }
        String offer = new String(request.getRawContent());
        Matcher media = Pattern.compile("m=audio \\d+ \\S+ ([0-9 ]+)").matcher(offer);
        String chosen = null;
        if (media.find()) {
            for (String format : media.group(1).trim().split(" +")) {
                if (format.equals("0") || format.equals("8") || format.equals("18")) {
                    chosen = format;
                    break;
                }
            }
        }
        if (chosen == null) {
            send(respond(request, Response.NOT_ACCEPTABLE_HERE));
            return;
        }
        send(respond(request, Response.RINGING));
        DatagramSocket echo = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Call call = new Call(request, echo, sdpAddress(offer));
        calls.put(callId(request), call);
        new Thread(() -> echo(call), "rtp-echo").start();
        Response ok = respond(request, Response.OK);
        ok.addHeader(headers.createContactHeader(
                new gov.nist.javax.sip.address.AddressFactoryImpl().createAddress("sip:provider@" + address())));
        String answer = "v=0\r\no=provider 0 0 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=audio " + echo.getLocalPort() + " RTP/AVP " + chosen + " 101\r\na=rtpmap:101 telephone-event/8000\r\n";
        ok.setContent(answer, headers.createContentTypeHeader("application", "sdp"));
        new Thread(() -> {
            try {
                Thread.sleep(RINGING_MS);
                send(ok);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "answer").start();
    }

    static InetSocketAddress sdpAddress(String sdp) {
        Matcher host = Pattern.compile("c=IN IP4 (\\S+)").matcher(sdp);
        Matcher port = Pattern.compile("m=audio (\\d+)").matcher(sdp);
        return host.find() && port.find() ? new InetSocketAddress(host.group(1), Integer.parseInt(port.group(1))) : null;
    }

    /** Sends every packet back to the caller's SDP address, until the call ends. */
    static void echo(Call call) {
        byte[] buffer = new byte[2048];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                call.echo.receive(packet);
                call.echo.send(new DatagramPacket(buffer, packet.getLength(), call.caller));
            }
        } catch (Exception closed) {
            // the call ended
        }
    }

    @Override
    public void processResponse(ResponseEvent event) {
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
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
