/*
 * Part of the wallet-server stand-in (see WalletServer): one request as a handler sees it, the
 * form body or query parameters, a JSON body, and the headers.
 */
package walletserver;

import com.sun.net.httpserver.HttpExchange;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class Call {
    public final WalletServer server;
    public final Ledger led;
    public final String body;
    /** The body when it is a JSON object, else empty. */
    public final JSONObject json;
    private final Map<String, String> params = new HashMap<>();
    private final HttpExchange x;

    Call(WalletServer server, HttpExchange x) throws Exception {
        this.server = server; this.led = server.ledger; this.x = x;
        body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        form(x.getRequestURI().getRawQuery());
        json = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
        if (json.length() == 0) form(body);
    }

    private void form(String s) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) params.put(pair.substring(0, i), decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String v) {
        try { return URLDecoder.decode(v, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return v; }
    }

    /** A form or query parameter, else a top-level JSON body field, else "". */
    public String p(String name) { return params.containsKey(name) ? params.get(name).trim() : json.optString(name, "").trim(); }

    public String header(String name) { return x.getRequestHeaders().getFirst(name); }

    /** The amount parameter; a missing, unreadable or non-positive amount is refused. */
    public double amount() {
        try {
            double a = Double.parseDouble(p("amount"));
            if (a > 0) return a;
        } catch (NumberFormatException e) { }
        throw new Ledger.Refusal(12, "Enter a valid amount");
    }
}
