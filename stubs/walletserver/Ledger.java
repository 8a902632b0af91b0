/*
 * Part of the wallet-server stand-in (see WalletServer): the wallet backend's books, held in
 * memory. Loaded from the data file; accounts (agents, customers, dealers, merchants with their
 * products) each hold wallets, and every movement of money is kept as a transaction record.
 */
package walletserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ledger {
    /** What the ledger refuses; the server replies with code as responseCode and the message. */
    public static class Refusal extends RuntimeException {
        public final int code;
        public Refusal(int code, String message) { super(message); this.code = code; }
    }

    /** The whole data file; areas keep their own lists in it. */
    public final JSONObject root;
    public final JSONArray accounts, transactions;
    private int seq;

    Ledger(JSONObject root) throws JSONException {
        this.root = root;
        accounts = root.getJSONArray("accounts");
        transactions = root.getJSONArray("transactions");
    }

    static Ledger load() throws Exception {
        String file = System.getProperty("walletserver.ledger", "stubs/walletserver/ledger.json");
        return new Ledger(new JSONObject(Files.readString(Path.of(file))));
    }

    public static JSONObject reply(int code, String message) {
        try {
            return new JSONObject().put("responseCode", code).put("success", code == 0).put("message", message);
        } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    public static JSONObject ok(String message) { return reply(0, message); }

    /** The first entry of list (which may be null) whose key holds value, or null. */
    public static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; list != null && i < list.length(); i++)
            if (list.optJSONObject(i).optString(key).equals(value)) return list.optJSONObject(i);
        return null;
    }

    /** The account with this msisdn, or null. */
    public JSONObject find(String msisdn) { return find(accounts, "msisdn", msisdn); }

    public JSONObject account(String msisdn) {
        JSONObject a = find(msisdn);
        if (a == null) throw new Refusal(10, "No wallet account found for " + msisdn);
        return a;
    }

    public JSONObject checkPin(String msisdn, String pin) {
        JSONObject a = account(msisdn);
        if (!a.optString("pin").equals(pin)) throw new Refusal(11, "Invalid PIN, please try again");
        return a;
    }

    public static String name(JSONObject acc) {
        String n = acc.optString("customerName");
        return n.isEmpty() ? (acc.optString("firstname") + " " + acc.optString("lastname")).trim() : n;
    }

    /** The account's wallet flagged "defaultWallet" or "commissionWallet", or null. */
    public static JSONObject wallet(JSONObject acc, String flag) {
        JSONArray ws = acc.optJSONArray("wallets");
        for (int i = 0; ws != null && i < ws.length(); i++)
            if (ws.optJSONObject(i).optBoolean(flag)) return ws.optJSONObject(i);
        return null;
    }

    public static double balance(JSONObject wallet) { return wallet.optDouble("availableBalance", 0); }

    /** The account holding this wallet, or null. */
    public JSONObject owner(JSONObject wallet) {
        for (int i = 0; i < accounts.length(); i++) {
            JSONArray ws = accounts.optJSONObject(i).optJSONArray("wallets");
            for (int j = 0; ws != null && j < ws.length(); j++)
                if (ws.optJSONObject(j) == wallet) return accounts.optJSONObject(i);
        }
        return null;
    }

    public String newRef() { return new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + String.format("%03d", ++seq % 1000); }

    public static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /**
     * Debits amount + charge from one wallet and credits amount to the other (either may be null:
     * money leaving or entering the books), refusing a short balance, and records the transaction:
     * ref, date, amount, charge, type, narration, from/fromName, to/toName (msisdn and name of the
     * owners). The caller may add fields to the returned record (external, token, ...).
     */
    public JSONObject move(JSONObject from, JSONObject to, double amount, double charge, String type, String narration) throws JSONException {
        if (from != null && balance(from) < amount + charge) throw new Refusal(13, "Insufficient balance");
        if (from != null) from.put("availableBalance", round(balance(from) - amount - charge));
        if (to != null) to.put("availableBalance", round(balance(to) + amount));
        JSONObject rec = new JSONObject().put("ref", newRef()).put("date", now()).put("amount", amount)
                .put("charge", charge).put("type", type).put("narration", narration);
        party(rec, "from", from);
        party(rec, "to", to);
        transactions.put(rec);
        return rec;
    }

    /** Credits a positive commission to the agent's commission wallet, if it has one. */
    public void commission(JSONObject agent, double amount, String narration) throws JSONException {
        JSONObject w = wallet(agent, "commissionWallet");
        if (w != null && amount > 0) move(null, w, amount, 0, "COMMISSION", narration);
    }

    private void party(JSONObject rec, String side, JSONObject wallet) throws JSONException {
        JSONObject acc = wallet == null ? null : owner(wallet);
        if (acc == null) return;
        rec.put(side, acc.optString("msisdn")).put(side + "Name", name(acc)).put(side + "Wallet", wallet.optLong("id"));
    }

    static double round(double v) { return Math.round(v * 100) / 100.0; }
}
