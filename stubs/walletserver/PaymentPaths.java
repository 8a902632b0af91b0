/*
 * Part of the wallet-server stand-in (see WalletServer): payments. Airtime, data and bills
 * (lookupBill, payBill, payBill_energy with a prepaid meter's token), banks and bank, wallet and
 * phone transfers (a redeem code kept for the recipient), cash out, redeem and e-value requests.
 * Charges and commissions come from the data file's "fees" ([charge, commission] by kind); the
 * commission goes to the agent's commission wallet.
 */
package walletserver;

import java.util.Random;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;

class PaymentPaths {
    static void register(WalletServer s) {
        s.register("payBill", c -> payBill(c, false));
        s.register("payBill_energy", c -> payBill(c, true));
        s.register("lookupBill", PaymentPaths::lookupBill);
        s.register("getAllBanks", c -> Ledger.ok("Banks").put("list", c.led.root.getJSONArray("banks")));
        s.register("lookupBankAccountName", PaymentPaths::lookupBankAccount);
        s.register("lookupAccountName", PaymentPaths::lookupAccount);
        s.register("p2BankTransferNIP", PaymentPaths::bankTransfer);
        s.register("p2pTransfer", PaymentPaths::walletTransfer);
        s.register("p2UnregisteredTransfer", c -> sendToPhone(c, c.p("destination_msisdn"), "AGENT"));
        s.register("cashOutATMRequest", c -> sendToPhone(c, c.p("recipient"), "ATM"));
        s.register("cashOutRequest", PaymentPaths::cashOut);
        s.register("redeemP2UnregisteredTransfer", PaymentPaths::redeem);
        s.register("getEcoMerchants", c -> Ledger.ok("E-value products").put("list", c.led.root.getJSONArray("ecoMerchants")));
        s.register("EvalueRequest", PaymentPaths::evalue);
    }

    static JSONObject first(JSONArray a, Predicate<JSONObject> p, String refusal) {
        for (int i = 0; i < a.length(); i++) if (p.test(a.optJSONObject(i))) return a.optJSONObject(i);
        throw new Ledger.Refusal(10, refusal);
    }

    static JSONObject wallet(JSONObject acc) { return Ledger.wallet(acc, "defaultWallet"); }

    static String money(double v) { return String.format("N%,.2f", v); }

    static double[] fee(Call c, String kind) {
        JSONArray f = c.led.root.optJSONObject("fees").optJSONArray(kind);
        return f == null ? new double[2] : new double[]{f.optDouble(0), f.optDouble(1)};
    }

    /** Moves the money with the kind's charge, credits the agent's commission; returns the record. */
    static JSONObject pay(Call c, JSONObject agent, JSONObject from, JSONObject to, double amount, String kind, String narration, String external) throws Exception {
        double[] fee = fee(c, kind);
        JSONObject rec = c.led.move(from, to, amount, fee[0], kind, narration).put("external", external);
        c.led.commission(agent, fee[1], kind + " commission on " + rec.getString("ref"));
        return rec;
    }

    static JSONObject answer(JSONObject agent, JSONObject rec, String message) throws Exception {
        return Ledger.ok(message).put("tnxRef", rec.getString("ref")).put("balance", Ledger.balance(wallet(agent)));
    }

    static JSONObject lookupReply(Call c, String kind, String name) throws Exception {
        double[] fee = fee(c, kind);
        return Ledger.ok(name).put("charge", fee[0]).put("commission", fee[1]);
    }

    static JSONObject merchant(Call c) {
        return first(c.led.accounts, a -> a.has("products") && String.valueOf(a.optLong("customer_id")).equals(c.p("merchant_id")), "Unknown biller " + c.p("merchant_id"));
    }

    static String kind(JSONObject merchant) { return merchant.optString("category").equals("Telco") ? "AIRTIME" : "BILL"; }

    static JSONObject billAccount(Call c, JSONObject merchant) {
        return first(c.led.root.optJSONArray("billAccounts"), b -> b.optLong("merchant_id") == merchant.optLong("customer_id")
                && b.optString("ref").equals(c.p("customerRefNum")), "Customer " + c.p("customerRefNum") + " not found at " + Ledger.name(merchant));
    }

    /** The customer's name, charge, commission, outstanding balance and a reference for the payment. */
    static Object lookupBill(Call c) throws Exception {
        JSONObject merchant = merchant(c), bill = billAccount(c, merchant);
        return lookupReply(c, kind(merchant), bill.getString("name")).put("balance", bill.optDouble("outstanding")).put("tnxRef", c.led.newRef());
    }

    static Object payBill(Call c, boolean energy) throws Exception {
        JSONObject agent = c.led.checkPin(c.p("msisdn"), c.p("password")), merchant = merchant(c);
        JSONObject product = first(merchant.getJSONArray("products"), p -> String.valueOf(p.optLong("id")).equals(c.p("product_id")), "Unknown product " + c.p("product_id"));
        double amount = c.amount(), price = product.optDouble("price");
        if (price > 0 && amount != price) throw new Ledger.Refusal(12, product.getString("name") + " costs " + money(price));
        JSONObject bill = product.optBoolean("lookup") ? billAccount(c, merchant) : null;
        JSONObject rec = pay(c, agent, wallet(agent), wallet(merchant), amount, kind(merchant), c.p("remarks"), c.p("customerRefNum")).put("product", product.getString("name"));
        JSONObject r = answer(agent, rec, money(amount) + " paid to " + Ledger.name(merchant) + " (" + product.getString("name") + ") for " + c.p("customerRefNum"));
        if (bill != null) bill.put("outstanding", Ledger.round(Math.max(0, bill.optDouble("outstanding") - amount)));
        if (energy && product.optBoolean("metered")) {
            // VAT and the meter's arrears come off first; the rest buys units at the product's rate.
            double vat = Ledger.round(amount * product.optDouble("vat") / (100 + product.optDouble("vat")));
            double arrears = Math.min(bill.optDouble("arrears"), amount - vat);
            bill.put("arrears", Ledger.round(bill.optDouble("arrears") - arrears));
            StringBuilder token = new StringBuilder();
            Random rnd = new Random();
            for (int i = 0; i < 20; i++) token.append(i > 0 && i % 4 == 0 ? "-" : "").append(rnd.nextInt(10));
            rec.put("token", token.toString());
            r.put("creditToken", token.toString()).put("value", Ledger.round((amount - vat - arrears) / product.optDouble("rate")) + " kWh")
                    .put("invoiceNumber", "INV" + rec.getString("ref")).put("rate", product.optDouble("rate")).put("vat", vat)
                    .put("arrears", arrears).put("address", bill.optString("address"));
        }
        return r;
    }

    static JSONObject bankAccount(Call c) {
        return first(c.led.root.optJSONArray("bankAccounts"), b -> b.optString("bank_code").equals(c.p("bank_code"))
                && b.optString("account_no").equals(c.p("account_no")), "Account " + c.p("account_no") + " not found at this bank");
    }

    static Object lookupBankAccount(Call c) throws Exception {
        return lookupReply(c, "BANK", bankAccount(c).getString("name")).put("tnxRefNo", c.led.newRef());
    }

    static String phone(String msisdn) {
        if (!msisdn.matches("0\\d{10}|234\\d{10}")) throw new Ledger.Refusal(10, "Invalid phone number " + msisdn);
        return msisdn;
    }

    static JSONObject code(Call c, String recipient, String code) {
        return first(c.led.root.optJSONArray("redeemCodes"), k -> !k.optBoolean("paid") && k.optString("recipient").equals(recipient)
                && k.optString("code").equals(code), "Invalid or already redeemed code for " + recipient);
    }

    /** tranId 14 sends cash to a phone, 10 cashes out a wallet with the customer's code, 16 redeems a code; others name a wallet. */
    static Object lookupAccount(Call c) throws Exception {
        String tran = c.p("tranId"), msisdn = c.p("msisdn");
        if (tran.equals("14")) return lookupReply(c, "PHONE", "Cash to " + phone(msisdn));
        if (tran.equals("16")) return lookupReply(c, "REDEEM", "Cash from " + code(c, msisdn, c.p("redeemCode")).getString("fromName"));
        if (tran.equals("10")) first(c.led.root.optJSONArray("cashoutCodes"), k -> k.optString("msisdn").equals(msisdn)
                && k.optString("code").equals(c.p("redeemCode")), "Wrong cash out code for " + msisdn);
        return lookupReply(c, tran.equals("10") ? "CASHOUT" : "P2P", Ledger.name(c.led.account(msisdn)));
    }

    static Object bankTransfer(Call c) throws Exception {
        JSONObject agent = c.led.checkPin(c.p("msisdn"), c.p("password")), acc = bankAccount(c);
        JSONObject rec = pay(c, agent, wallet(agent), null, c.amount(), "BANK", c.p("remarks"), c.p("bank_code") + "/" + c.p("account_no"));
        return answer(agent, rec, money(rec.getDouble("amount")) + " sent to " + acc.getString("name"));
    }

    static Object walletTransfer(Call c) throws Exception {
        JSONObject agent = c.led.checkPin(c.p("msisdn"), c.p("password")), to = c.led.account(c.p("destination_msisdn"));
        JSONObject rec = pay(c, agent, wallet(agent), wallet(to), c.amount(), "P2P", c.p("remarks"), "");
        return answer(agent, rec, money(rec.getDouble("amount")) + " sent to " + Ledger.name(to));
    }

    static Object sendToPhone(Call c, String recipient, String channel) throws Exception {
        JSONObject agent = c.led.checkPin(c.p("msisdn"), c.p("password"));
        String to = phone(recipient);
        JSONObject rec = pay(c, agent, wallet(agent), null, c.amount(), "PHONE", c.p("remarks"), to);
        c.led.root.getJSONArray("redeemCodes").put(new JSONObject().put("code", String.format("%06d", new Random().nextInt(1000000)))
                .put("recipient", to).put("amount", rec.getDouble("amount")).put("ref", rec.getString("ref")).put("from", agent.getString("msisdn"))
                .put("fromName", Ledger.name(agent)).put("channel", channel).put("paid", false));
        return answer(agent, rec, money(rec.getDouble("amount")) + " sent to " + to + ", the redeem code goes to the recipient by SMS");
    }

    /** The customer's wallet pays the agent, who hands over the cash. */
    static Object cashOut(Call c) throws Exception {
        JSONObject agent = c.led.checkPin(c.p("msisdn"), c.p("password")), customer = c.led.account(c.p("customer_msisdn"));
        JSONObject rec = pay(c, agent, wallet(customer), wallet(agent), c.amount(), "CASHOUT", c.p("remarks"), customer.getString("msisdn"));
        return answer(agent, rec, "Cash out of " + money(rec.getDouble("amount")) + " for " + Ledger.name(customer));
    }

    /** A kept code pays once: the agent hands over the cash and gets its value. */
    static Object redeem(Call c) throws Exception {
        JSONObject agent = c.led.checkPin(c.p("agent_msisdn"), c.p("agent_password"));
        JSONObject k = code(c, c.p("recipient_msisdn"), c.p("redeemCode"));
        if (!k.getString("ref").equals(c.p("tnxRefNo"))) throw new Ledger.Refusal(12, "Reference does not match the transfer");
        double amount = c.amount();
        if (amount != k.getDouble("amount")) throw new Ledger.Refusal(12, "The transfer was " + money(k.getDouble("amount")));
        k.put("paid", true);
        JSONObject rec = pay(c, agent, null, wallet(agent), amount, "REDEEM", c.p("remarks"), k.getString("recipient"));
        return answer(agent, rec, money(amount) + " redeemed for " + k.getString("recipient"));
    }

    /** Kept for approval; no money moves until then. */
    static Object evalue(Call c) throws Exception {
        JSONObject agent = c.led.checkPin(c.p("msisdn"), c.p("password"));
        double amount = c.amount();
        if (!c.p("customerMsisdn").isEmpty()) c.led.account(c.p("customerMsisdn"));
        String ref = c.led.newRef();
        c.led.root.getJSONArray("evalueRequests").put(new JSONObject().put("ref", ref).put("date", Ledger.now()).put("msisdn", agent.getString("msisdn"))
                .put("amount", amount).put("customerMsisdn", c.p("customerMsisdn")).put("remarks", c.p("remarks")).put("status", "PENDING"));
        return Ledger.ok("E-value request of " + money(amount) + " received, REF:" + ref + ", pending approval");
    }
}
