/*
 * Stand-in for the wallet backend the app talks to through util (link and link2 = .../rest/,
 * link3 = .../tms/rest/), which can't be had here. A small HTTP server on 127.0.0.1 that answers
 * from an in-memory Ledger loaded from stubs/walletserver/ledger.json (system property
 * walletserver.ledger names another file). The path after /rest/ or /tms/rest/ names the
 * operation; each area class (AccountPaths, ...) registers its operations. Replies are JSON with
 * HTTP 200: responseCode 0 on success, non-zero with a message when the ledger refuses.
 * Run alone from the project root after `mvn compile` (org.json comes from android-all):
 *   java -cp target/classes:<android-all jar> walletserver.WalletServer [port]
 */
package walletserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WalletServer {
    /** One operation: returns a JSONObject (sent as JSON) or a String (sent as plain text). */
    public interface Handler { Object handle(Call c) throws Exception; }

    public final Ledger ledger;
    private final HttpServer http;
    private final Map<String, Handler> paths = new HashMap<>();

    private WalletServer(HttpServer http, Ledger ledger) { this.http = http; this.ledger = ledger; }

    public static WalletServer start(int port) throws Exception {
        WalletServer s = new WalletServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), Ledger.load());
        AccountPaths.register(s);
        DisbursementPaths.register(s);
        ReceiptPaths.register(s);
        PaymentPaths.register(s);
        AgencyPaths.register(s);
        s.http.createContext("/rest/", s::serve);
        s.http.createContext("/tms/rest/", s::serve);
        s.http.start();
        return s;
    }

    public void register(String path, Handler h) { paths.put(path, h); }

    /** The handler registered for a path, or null. */
    Handler handler(String path) { return paths.get(path); }

    public int port() { return http.getAddress().getPort(); }

    public String base() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); }

    private void serve(HttpExchange x) throws IOException {
        String op = x.getRequestURI().getPath().substring(x.getHttpContext().getPath().length());
        Handler h = paths.get(op);
        int status = 200;
        Object reply;
        try {
            if (h == null) { status = 404; reply = "No operation " + op; }
            else reply = h.handle(new Call(this, x));
        } catch (Ledger.Refusal r) {
            reply = Ledger.reply(r.code, r.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = "Server error: " + e;
        }
        byte[] b = reply.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", reply instanceof String ? "text/plain" : "application/json");
        x.sendResponseHeaders(status, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    public static void main(String[] args) throws Exception {
        WalletServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.base());
    }
}
