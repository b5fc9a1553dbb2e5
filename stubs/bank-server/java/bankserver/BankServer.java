// The bank-server stand-in: the bank's backend, in-process over HTTPS on loopback (test scope).
// The app's main server address is https://127.0.0.1:8443/ (res/values/strings.xml main_server_ip,
// the other *_server_ip settings are paths under it: a path not served as it stands is tried again
// without its first segment). The host names fixed in code (sso.example, ...) reach the same handlers
// on 127.0.0.1:443 when the process may bind it. Bodies are JSON (POST; GET takes the query as the
// body), paths as in the app's service interfaces; an error answers non-2xx with
// {"error_code":N,"error_message":"..."}. One handler class a service area, all on the state in Bank.
// "eauth" is decrypted with api.key of stubs/native-lib/keys.properties.
//
// TLS: bank-server.p12 (password "bankserver") holds a CA (trusted entry "ca") and the server key
// "server" signed by it for IP 127.0.0.1 and the host names fixed in code. Made once with:
//   SD="2000/01/01 00:00:00"; P=bankserver
//   keytool -genkeypair -alias ca -keyalg RSA -keysize 2048 -startdate "$SD" -validity 36500 -dname "CN=Bank stand-in CA" -ext bc:c -storetype PKCS12 -keystore ca.p12 -storepass $P
//   keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -startdate "$SD" -validity 36500 -dname "CN=127.0.0.1" -storetype PKCS12 -keystore bank-server.p12 -storepass $P
//   keytool -certreq -alias server -keystore bank-server.p12 -storepass $P | keytool -gencert -alias ca -keystore ca.p12 -storepass $P -startdate "$SD" -validity 36500 -ext SAN=ip:127.0.0.1,dns:localhost,dns:sso.example,dns:map.service.example,dns:apps.provider.example,dns:notification.service.example -ext ku:c=digitalSignature,keyEncipherment -ext eku=serverAuth -rfc > server.pem
//   keytool -exportcert -alias ca -keystore ca.p12 -storepass $P -rfc > ca.pem
//   keytool -importcert -alias ca -file ca.pem -keystore bank-server.p12 -storepass $P -noprompt
//   keytool -importcert -alias server -file server.pem -keystore bank-server.p12 -storepass $P -noprompt
// (ca.p12, the CA's private key, is not kept.)
package bankserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class BankServer {
    static final char[] STORE_PASSWORD = "bankserver".toCharArray();
    static final Gson GSON = new Gson();

    /** An answer with its own HTTP status (for servers whose errors have another shape). */
    public static class Reply {
        final int status;
        final Object body;

        public Reply(int status, Object body) {
            this.status = status; this.body = body;
        }
    }

    /** A web page (text/html) instead of a JSON answer. */
    public static class Page {
        final String html;

        public Page(String title, Map<String, ?> received) {
            StringBuilder b = new StringBuilder("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>");
            for (Map.Entry<String, ?> e : received.entrySet()) b.append("<p>").append(e.getKey()).append(": ").append(e.getValue()).append("</p>");
            this.html = b.append("</body></html>").toString();
        }

        /** The page shows back the query that it received, and whose token (of which scope) it names. */
        static Page echo(String title, Request r, Bank bank, String tokenName) {
            Map<String, Object> received = new LinkedHashMap<>();
            for (String k : r.body.keySet()) received.put(k, r.str(k));
            String[] holder = bank.ssoTokens.get(String.valueOf(r.str(tokenName)));
            received.put("signed in", holder == null ? "no (unknown token)" : holder[0] + ", scope " + holder[1]);
            return new Page(title, received);
        }
    }

    public interface Handler {
        Object handle(Request request) throws BankError;
    }

    /** One call: its JSON body, its headers, its decrypted eauth and the SMS it sends. */
    public class Request {
        public final String path;
        public final JsonObject body;
        public final String deviceId;
        final com.sun.net.httpserver.Headers headers;
        final List<String> outbox = new ArrayList<>();
        private JsonObject auth;

        Request(String path, JsonObject body, com.sun.net.httpserver.Headers headers) {
            this.path = path; this.body = body; this.headers = headers;
            this.deviceId = headers.getFirst("DEVICE_ID");
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        public int integer(String name, int otherwise) {
            String v = str(name);
            return v == null || v.isEmpty() ? otherwise : (int) Double.parseDouble(v);
        }

        public long num(String name) throws BankError {
            try {
                return Long.parseLong(required(name));
            } catch (NumberFormatException e) {
                throw new BankError(BankError.INVALID_REQUEST, "Invalid " + name + ".");
            }
        }

        public String str(String name) {
            return BankServer.str(body, name);
        }

        public String required(String name) throws BankError {
            String v = str(name);
            if (v == null || v.isEmpty()) throw new BankError(BankError.INVALID_REQUEST, "Missing " + name + ".");
            return v;
        }

        /** The eauth JSON {session_id, username, password, cvv2, exp_date, pin, ticket_number, ...}. */
        public JsonObject auth() throws BankError {
            if (auth == null) {
                String eauth = str("eauth");
                auth = eauth == null || eauth.isEmpty() ? new JsonObject() : decryptEauth(eauth);
            }
            return auth;
        }

        public String authStr(String name) throws BankError {
            return BankServer.str(auth(), name);
        }

        /** An SMS from the bank to the phone, sent once the answer is out. */
        public void sendSms(String text) {
            outbox.add(text);
        }
    }

    public final Bank bank = new Bank();
    /** The push devices and their keys: what the bank's pushes are encrypted with. */
    public final PushHandlers push;
    public final PayBoomHandlers payBoom;
    /** The app's own services, with the version of the app that the bank publishes. */
    public final AppHandlers app;
    private final Map<String, Handler> routes = new HashMap<>();
    /** The native-lib stand-in's api.key: eauth and the cloud password are AES under it. */
    final byte[] apiKey;
    private int port = 8443;
    private HttpsServer server, hostsServer;
    private ExecutorService executor;

    public BankServer() {
        apiKey = keys().getProperty("api.key").getBytes(StandardCharsets.UTF_8);
        new UserHandlers(this);
        new DepositHandlers(this);
        new TransferHandlers(this);
        new BillHandlers(this);
        new ChargeHandlers(this);
        new LoanHandlers(this);
        new ChequeHandlers(this);
        new CartableHandlers(this);
        new CharityHandlers(this);
        new GiftCardHandlers(this);
        new ClubHandlers(this);
        new KalaCardHandlers(this);
        payBoom = new PayBoomHandlers(this);
        push = new PushHandlers(this);
        app = new AppHandlers(this);
        new SsoHandlers(this);
        new MapHandlers(this);
        new CarServiceHandlers(this);
        new PersonalAccountantHandlers(this);
        new OpenDepositHandlers(this);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + getPort() + "/";
    }

    public synchronized void start() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "bank-server");
            t.setDaemon(true);
            return t;
        });
        server = listen(context, port);
        if (port != 443) {
            try {
                hostsServer = listen(context, 443);
            } catch (IOException e) {
                System.err.println("bank-server: cannot listen on 127.0.0.1:443 (" + e + "); the fixed host names are not served");
            }
        }
    }

    private HttpsServer listen(SSLContext context, int port) throws IOException {
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(context));
        s.createContext("/", this::serve);
        s.setExecutor(executor);
        s.start();
        return s;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (hostsServer != null) hostsServer.stop(0);
        hostsServer = null;
        if (executor != null) executor.shutdownNow();
        server = null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Handler handler = routes.get(path);
        if (handler == null && path.indexOf('/') > 0) handler = routes.get(path = path.substring(path.indexOf('/') + 1));
        String method = exchange.getRequestMethod();
        int status = 200;
        Object answer;
        Request request = null;
        try {
            if (handler == null || !"POST".equals(method) && !"GET".equals(method))
                throw new BankError(404, "No such service: " + method + " " + exchange.getRequestURI().getPath());
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // a web page's form: its fields as the query's (a web view's post of a JSON text is read as JSON)
            String form = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).contains("x-www-form-urlencoded") && !text.trim().startsWith("{") ? text : null;
            if (form != null) text = "";
            JsonElement json = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            if (json.isJsonArray()) { // a batch: the handler reads "items"
                JsonObject o = new JsonObject();
                o.add("items", json);
                json = o;
            }
            if (!json.isJsonObject()) throw new BankError(BankError.INVALID_REQUEST, "Body must be a JSON object.");
            String query = form != null ? form : exchange.getRequestURI().getRawQuery();
            if (query != null)
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    String k = java.net.URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
                    String v = kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
                    JsonElement old = json.getAsJsonObject().get(k);
                    if (old == null) json.getAsJsonObject().addProperty(k, v);
                    else if (old.isJsonArray()) old.getAsJsonArray().add(v);
                    else {
                        com.google.gson.JsonArray a = new com.google.gson.JsonArray();
                        a.add(old);
                        a.add(v);
                        json.getAsJsonObject().add(k, a);
                    }
                }
            request = new Request(path, json.getAsJsonObject(), exchange.getRequestHeaders());
            synchronized (bank) {
                answer = handler.handle(request);
            }
            if (answer instanceof Reply) {
                status = ((Reply) answer).status;
                answer = ((Reply) answer).body;
            }
        } catch (BankError e) {
            status = e.code == 404 ? 404 : e.httpStatus;
            answer = map("error_code", e.code, "error_message", e.getMessage());
        } catch (RuntimeException e) {
            status = e instanceof com.google.gson.JsonParseException ? 400 : 500;
            answer = map("error_code", status == 400 ? BankError.INVALID_REQUEST : BankError.UNHANDLED,
                    "error_message", status == 400 ? "Malformed JSON." : "Unhandled exception: " + e);
        }
        boolean page = answer instanceof Page;
        byte[] out = (page ? ((Page) answer).html : GSON.toJson(answer == null ? new JsonObject() : answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", page ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
        // Messages go out after the answer, outside the bank's lock, as a gateway would send them.
        SmsHook hook = bank.smsHook;
        if (request != null && hook != null)
            for (String sms : request.outbox) hook.deliverSms(bank.smsSender, sms);
    }

    /**
     * The caller's session: eauth username and password sign in afresh (13, 150), else eauth
     * session_id must be live (67, 151).
     */
    public Bank.Session authenticate(Request r) throws BankError {
        String username = r.authStr("username"), password = r.authStr("password");
        if (username != null && password != null)
            return bank.openSession(bank.checkCredentials(username, password), r.deviceId);
        String sessionId = r.authStr("session_id");
        if (sessionId != null) return bank.session(sessionId);
        throw new BankError(BankError.AUTH_REJECTED, "Sign-in required.");
    }

    /**
     * For calls whose body has no eauth: the eauth session if one is sent, else the newest live
     * session opened on this DEVICE_ID; 13 when there is none.
     */
    public Bank.Session deviceSession(Request r) throws BankError {
        if (r.str("eauth") != null) return authenticate(r);
        Bank.Session newest = null;
        for (Bank.Session s : bank.sessions.values())
            if (!s.revoked && r.deviceId != null && r.deviceId.equals(s.deviceId)
                    && bank.now() - s.lastUsed <= bank.sessionLifetimeMillis && (newest == null || s.lastUsed > newest.lastUsed))
                newest = s;
        if (newest == null) throw new BankError(BankError.AUTH_REJECTED, "Sign-in required.");
        return bank.session(newest.id);
    }

    /** The session's own deposit of this number (1 when it is not the customer's). */
    public Bank.Account ownDeposit(Bank.Session s, String depositNumber) throws BankError {
        for (Bank.Account a : s.customer.accounts) if (a.depositNumber.equals(depositNumber)) return a;
        throw new BankError(BankError.INVALID_REQUEST, "Deposit " + depositNumber + " is not the customer's.");
    }

    /**
     * A card of this bank, checked by eauth exp_date, cvv2 and pin (its second PIN, or the live
     * dynamic PIN of card/otp): 13 when refused, 33 when a dynamic PIN was asked and this is not it,
     * 167 for a blocked card. A session_id sent along must be live.
     */
    public Bank.Account card(Request r, String pan) throws BankError {
        if (r.authStr("session_id") != null) bank.session(r.authStr("session_id"));
        Bank.Account a = bank.find(pan);
        if (a == null || a.pan == null || !a.pan.equals(pan))
            throw new BankError(BankError.INVALID_REQUEST, "Card not issued by this bank.");
        String pin = r.authStr("pin");
        // paid with the mobile-bank password (the confirmation's account-password mode): the session's customer's card
        if (pin == null && r.authStr("password") != null) {
            if (!bank.checkCredentials(r.authStr("username"), r.authStr("password")).accounts.contains(a))
                throw new BankError(BankError.INVALID_REQUEST, "Card not of the customer.");
            if (!"OK".equals(a.cardState)) throw new BankError(BankError.TRANSACTION_REFUSED, "Card blocked.");
            return a;
        }
        boolean otpAsked = bank.otps.containsKey("card/" + pan);
        if (otpAsked ? !bank.useOtp("card/" + pan, pin) : !String.valueOf(pin).equals(a.pin))
            throw new BankError(otpAsked ? BankError.OTP_REJECTED : BankError.AUTH_REJECTED, "Card PIN refused.");
        if (!String.valueOf(r.authStr("cvv2")).equals(a.cvv2) || !String.valueOf(r.authStr("exp_date")).equals(a.expireDate))
            throw new BankError(BankError.AUTH_REJECTED, "Card CVV2 or expiry date refused.");
        if (!"OK".equals(a.cardState)) throw new BankError(BankError.TRANSACTION_REFUSED, "Card blocked.");
        return a;
    }

    /** Records how a money call with this tracker id ended (user/request-status). */
    public void track(Request r, String status) {
        String tracker = r.str("tracker_id");
        if (tracker != null) bank.trackers.put(tracker, status);
    }

    JsonObject decryptEauth(String eauth) throws BankError {
        try {
            return JsonParser.parseString(decrypt(eauth)).getAsJsonObject();
        } catch (Exception e) {
            throw new BankError(BankError.AUTH_REJECTED, "Unreadable credentials.");
        }
    }

    /** Base64 text AES-encrypted under the API key (AesCipher's form), decrypted; null when unreadable. */
    String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(apiKey, "AES"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** An answer object: name, value, name, value, ... (null values are left out by Gson). */
    public static Map<String, Object> map(Object... nameValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) m.put((String) nameValues[i], nameValues[i + 1]);
        return m;
    }

    /** A file of the project: under system property bankserver.root, else the working directory. */
    static File projectFile(String relative) {
        return new File(System.getProperty("bankserver.root", System.getProperty("user.dir")), relative);
    }

    static Properties keys() {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(projectFile("stubs/native-lib/keys.properties"))) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return p;
    }

    public static KeyStore keyStore() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(projectFile("stubs/bank-server/bank-server.p12"))) {
            ks.load(in, STORE_PASSWORD);
        }
        return ks;
    }

    /** A trust manager that trusts the stand-in's CA, for clients built by hand. */
    public static X509TrustManager trustManager() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore());
        return (X509TrustManager) tmf.getTrustManagers()[0];
    }

    /**
     * Trusts the stand-in's CA in this JVM, as a CA installed on a phone: the default SSLContext and
     * HttpsURLConnection factory, and the default trust store that OkHttp's platform trust manager
     * reads (javax.net.ssl.trustStore), which then holds this CA only.
     */
    public static void installTrust() throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new javax.net.ssl.TrustManager[]{trustManager()}, null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        System.setProperty("javax.net.ssl.trustStore", projectFile("stubs/bank-server/bank-server.p12").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(STORE_PASSWORD));
    }
}
