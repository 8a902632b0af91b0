/*
 * Part of the wallet-server stand-in (see WalletServer): receipts of past transactions for reprint
 * (getTransactionReceipt) and print by reference (findReceipt), from the ledger's transactions.
 */
package walletserver;

import org.json.JSONObject;

class ReceiptPaths {
    static void register(WalletServer s) {
        s.register("getTransactionReceipt", ReceiptPaths::transactionReceipt);
        s.register("findReceipt", ReceiptPaths::findReceipt);
    }

    /** The transaction with this reference that the account sent or received. */
    static JSONObject find(Call c, String ref) throws Exception {
        String msisdn = c.led.account(c.p("msisdn")).getString("msisdn");
        for (int i = 0; i < c.led.transactions.length(); i++) {
            JSONObject t = c.led.transactions.getJSONObject(i);
            if (t.getString("ref").equals(ref) && (msisdn.equals(t.optString("from")) || msisdn.equals(t.optString("to")))) return t;
        }
        throw new Ledger.Refusal(15, "No transaction found with reference " + ref);
    }

    /** True when the money went to a merchant (an account with products). */
    static boolean toMerchant(Call c, JSONObject t) {
        JSONObject to = c.led.find(t.optString("to"));
        return to != null && to.has("products");
    }

    static String customer(JSONObject t) { return t.optString("external").isEmpty() ? t.optString("to") : t.optString("external"); }

    static Object transactionReceipt(Call c) throws Exception {
        JSONObject t = find(c, c.p("tnxRefNumber"));
        JSONObject r = Ledger.ok("Receipt found").put("vidiconRef", t.getString("ref")).put("transDate", t.getString("date"))
                .put("amount", t.getDouble("amount")).put("customerNum", customer(t));
        if (toMerchant(c, t)) r.put("merchant", t.optString("toName")).put("product", t.optString("product", t.optString("narration")));
        else r.put("bank", t.optString("bank", t.optString("toName", t.optString("narration"))));
        if (t.has("token")) r.put("service_token", t.getString("token"));
        return r;
    }

    static Object findReceipt(Call c) throws Exception {
        JSONObject t = find(c, c.p("tnxRef"));
        JSONObject r = Ledger.ok("Receipt found").put("tranType", t.getString("type")).put("tranDate", t.getString("date"))
                .put("amount", t.getDouble("amount")).put("customerNum", customer(t))
                .put("destinationName", t.optString("toName", t.optString("narration")));
        if (toMerchant(c, t)) r.put("productName", t.optString("product", t.optString("narration")));
        if (t.has("token")) r.put("token", t.getString("token"));
        return r;
    }
}
