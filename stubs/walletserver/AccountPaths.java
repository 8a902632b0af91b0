/*
 * Part of the wallet-server stand-in (see WalletServer): sign-in, PIN change, balances, billers
 * and telcos, commission rollover, customer registration and statements.
 */
package walletserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONObject;

class AccountPaths {
    static void register(WalletServer s) {
        s.register("authenticate", AccountPaths::authenticate);
        s.register("changePassword", AccountPaths::changePassword);
        s.register("lookupInner", c -> profile(c.led.account(c.p("msisdn")), "Wallet details"));
        s.register("getAllMerchants", AccountPaths::allMerchants);
        s.register("getTelcoMerchants", AccountPaths::telcoMerchants);
        s.register("rollOverprofits", AccountPaths::rollOver);
        s.register("registration", AccountPaths::registration);
        s.register("getTransactions", AccountPaths::transactions);
    }

    /** The account as the app stores it: everything but the PIN, products and category. */
    static JSONObject profile(JSONObject acc, String message) throws Exception {
        JSONObject r = new JSONObject(acc.toString());
        r.remove("pin"); r.remove("products"); r.remove("category");
        return r.put("customer_msisdn", acc.getString("msisdn")).put("responseCode", 0).put("success", true).put("message", message);
    }

    static Object authenticate(Call c) throws Exception {
        return profile(c.led.checkPin(c.p("msisdn"), c.p("password")), "Login successful");
    }

    static Object changePassword(Call c) throws Exception {
        JSONObject acc = c.led.checkPin(c.p("msisdn"), c.p("old_password"));
        if (c.p("new_password").isEmpty() || !c.p("new_password").equals(c.p("confirm_password")))
            throw new Ledger.Refusal(12, "New PIN and its confirmation must match");
        acc.put("pin", c.p("new_password")).put("activeStatus", "ACTIVE");
        return Ledger.ok("PIN changed successfully");
    }

    static JSONObject merchant(JSONObject acc) throws Exception {
        return new JSONObject().put("id", acc.getLong("customer_id")).put("name", Ledger.name(acc)).put("msisdn", acc.getString("msisdn"))
                .put("wallet_id", Ledger.wallet(acc, "defaultWallet").getLong("id")).put("products", acc.getJSONArray("products"));
    }

    /** Merchants grouped by category, telcos among them. */
    static Object allMerchants(Call c) throws Exception {
        Map<String, JSONArray> cats = new LinkedHashMap<>();
        for (int i = 0; i < c.led.accounts.length(); i++) {
            JSONObject a = c.led.accounts.getJSONObject(i);
            if (a.has("products")) cats.computeIfAbsent(a.getString("category"), k -> new JSONArray()).put(merchant(a));
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONArray> e : cats.entrySet()) list.put(new JSONObject().put("name", e.getKey()).put("merchants", e.getValue()));
        return Ledger.ok(list.length() + " categories").put("list", list);
    }

    static Object telcoMerchants(Call c) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < c.led.accounts.length(); i++) {
            JSONObject a = c.led.accounts.getJSONObject(i);
            if (a.optString("category").equals("Telco")) list.put(merchant(a));
        }
        return Ledger.ok(list.length() + " telcos").put("merchants", list);
    }

    /** Moves the whole commission balance into the default wallet. */
    static Object rollOver(Call c) throws Exception {
        JSONObject acc = c.led.account(c.p("msisdn"));
        JSONObject comm = Ledger.wallet(acc, "commissionWallet"), main = Ledger.wallet(acc, "defaultWallet");
        if (comm == null || main == null || comm == main || Ledger.balance(comm) <= 0)
            throw new Ledger.Refusal(13, "No commission balance to roll over");
        JSONObject rec = c.led.move(comm, main, Ledger.balance(comm), 0, "ROLLOVER", "Commission rollover");
        return Ledger.ok("Commission moved to your wallet").put("balance", Ledger.balance(main)).put("commission", 0).put("tnxRef", rec.get("ref"));
    }

    /** Opens a wallet account, NOT-ACTIVATED with a first PIN to change at sign-in. */
    static Object registration(Call c) throws Exception {
        String msisdn = c.p("msisdn");
        if (msisdn.isEmpty() || c.p("firstname").isEmpty()) throw new Ledger.Refusal(12, "Phone number and first name are needed");
        if (c.led.find(msisdn) != null) throw new Ledger.Refusal(14, msisdn + " already has a wallet");
        long id = 0, wid = 0;
        for (int i = 0; i < c.led.accounts.length(); i++) {
            JSONObject a = c.led.accounts.getJSONObject(i);
            id = Math.max(id, a.getLong("customer_id"));
            for (int j = 0; j < a.getJSONArray("wallets").length(); j++) wid = Math.max(wid, a.getJSONArray("wallets").getJSONObject(j).getLong("id"));
        }
        String pin = String.format("%04d", new Random().nextInt(10000));
        String type = c.p("customerType").isEmpty() ? "CUSTOMER" : c.p("customerType");
        JSONObject acc = new JSONObject().put("customer_id", id + 1).put("msisdn", msisdn).put("pin", pin)
                .put("firstname", c.p("firstname")).put("lastname", c.p("lastname")).put("customerName", (c.p("firstname") + " " + c.p("lastname")).trim())
                .put("email", c.p("email")).put("customerType", type).put("activeStatus", "NOT-ACTIVATED");
        for (String k : new String[]{"addr1", "dob", "bvn", "motherMaidenName", "gender_id", "recommender"}) acc.put(k, c.p(k));
        acc.put("wallets", new JSONArray()
                .put(new JSONObject().put("id", wid + 1).put("defaultWallet", true).put("commissionWallet", false).put("availableBalance", 0))
                .put(new JSONObject().put("id", wid + 2).put("defaultWallet", false).put("commissionWallet", true).put("availableBalance", 0)));
        c.led.accounts.put(acc);
        return Ledger.ok("Registration successful: " + Ledger.name(acc) + " (" + msisdn + "), first PIN " + pin + " sent by SMS");
    }

    /** The account's transactions from startDate (date and time) to the end of endDate's day, newest first. */
    static Object transactions(Call c) throws Exception {
        String msisdn = c.led.account(c.p("msisdn")).getString("msisdn"), from = c.p("startDate"), to = c.p("endDate");
        if (from.length() < 10 || to.length() < 10) throw new Ledger.Refusal(12, "startDate and endDate are needed");
        JSONArray list = new JSONArray();
        for (int i = c.led.transactions.length() - 1; i >= 0; i--) {
            JSONObject t = c.led.transactions.getJSONObject(i);
            String day = t.getString("date").substring(0, 10);
            boolean credit = msisdn.equals(t.optString("to")) && !msisdn.equals(t.optString("from"));
            if ((!credit && !msisdn.equals(t.optString("from"))) || t.getString("date").compareTo(from) < 0 || day.compareTo(to.substring(0, 10)) > 0) continue;
            JSONObject e = new JSONObject().put("amount", t.getDouble("amount")).put("chargeAmount", credit ? 0 : t.optDouble("charge", 0))
                    .put("recipientName", credit ? t.optString("fromName") : t.optString("toName", t.optString("narration")))
                    .put("tnxdt", t.getString("date")).put("tnxName", credit ? "From" : "To").put("tranType", t.getString("type"))
                    .put("tnxRefNumber", t.getString("ref")).put("externalCustomerNumber", t.optString("external"));
            if (t.has("token")) e.put("serviceToken", t.getString("token"));
            list.put(e);
        }
        return Ledger.ok(list.length() + " transactions").put("list", list);
    }
}
