/*
 * Part of the wallet-server stand-in (see WalletServer): agency banking and pension institutions
 * (the data file's orgs, with their products, account-opening form parts and accounts) and loan
 * companies (loanCompanies, with their wallet and borrowers). Register after the bills paths: the
 * lookupBill registered here hands lookups without a loan method on to the one before it.
 */
package walletserver;

import java.util.Iterator;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONObject;

class AgencyPaths {
    static void register(WalletServer s) {
        s.register("getOrgs", AgencyPaths::orgs);
        s.register("getFieldDefinition", AgencyPaths::fieldDefinition);
        s.register("processAppRequest", AgencyPaths::appRequest);
        s.register("getLoanCompanies", AgencyPaths::loanCompanies);
        WalletServer.Handler bills = s.handler("lookupBill");
        s.register("lookupBill", c -> c.p("method").isEmpty() && bills != null ? bills.handle(c) : loanLookup(c));
        s.register("registerLoanCustomer", AgencyPaths::loanRequest);
        s.register("loanRepayment", AgencyPaths::loanRepayment);
    }

    static String money(double v) { return String.format("%.2f", v); }

    /** The orgs as the app caches them: without accounts, form parts and prices. */
    static Object orgs(Call c) throws Exception {
        JSONArray list = new JSONArray(c.led.root.getJSONArray("orgs").toString());
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            o.remove("accounts"); o.remove("accountPrefix");
            for (int j = 0; j < o.getJSONArray("products").length(); j++) {
                JSONObject p = o.getJSONArray("products").getJSONObject(j);
                p.remove("parts"); p.remove("charge"); p.remove("commission");
            }
        }
        return Ledger.ok(list.length() + " institutions").put("payload", list);
    }

    /** The org named by bankId and the product named by productId, for a known agent (userId header). */
    static JSONObject[] orgProduct(Call c) throws Exception {
        c.led.account(c.header("userId"));
        JSONObject org = Ledger.find(c.led.root.getJSONArray("orgs"), "appCode", c.p("bankId"));
        if (org == null) throw new Ledger.Refusal(10, "Unknown institution " + c.p("bankId"));
        JSONObject p = Ledger.find(org.getJSONArray("products"), "id", c.p("productId"));
        if (p == null) throw new Ledger.Refusal(10, "Unknown product " + c.p("productId"));
        return new JSONObject[]{org, p};
    }

    /** The answers given so far to an account-opening form, with this request's payload added. */
    static JSONObject draft(Call c, boolean fresh) throws Exception {
        JSONObject drafts = c.led.root.optJSONObject("drafts");
        if (drafts == null) c.led.root.put("drafts", drafts = new JSONObject());
        String k = c.header("userId") + "/" + c.p("bankId") + "/" + c.p("productId");
        if (fresh || !drafts.has(k)) drafts.put(k, new JSONObject());
        JSONObject d = drafts.getJSONObject(k), in = c.json.optJSONObject("payload");
        for (Iterator<String> it = in == null ? null : in.keys(); it != null && it.hasNext(); ) {
            String n = it.next();
            d.put(n, in.get(n));
        }
        return d;
    }

    static Object fieldDefinition(Call c) throws Exception {
        JSONArray parts = orgProduct(c)[1].optJSONArray("parts");
        int part = c.json.optInt("part");
        if (parts == null || part < 1 || part > parts.length()) throw new Ledger.Refusal(12, "No form part " + part);
        draft(c, part == 1);
        return Ledger.ok("Form part " + part).put("payload", parts.getJSONObject(part - 1));
    }

    /** Opens an account from all parts' answers, refusing a missing required field. */
    static Object openAccount(Call c, JSONObject org, JSONObject prod) throws Exception {
        JSONObject d = draft(c, false);
        JSONArray parts = prod.getJSONArray("parts");
        for (int i = 0; i < parts.length(); i++)
            for (int j = 0; j < parts.getJSONObject(i).getJSONArray("fields").length(); j++) {
                JSONObject f = parts.getJSONObject(i).getJSONArray("fields").getJSONObject(j);
                if (f.optBoolean("required") && d.optString(f.getString("name")).trim().isEmpty())
                    throw new Ledger.Refusal(12, f.getString("label") + " is required");
            }
        JSONArray accs = org.getJSONArray("accounts");
        String no = org.getString("accountPrefix") + String.format("%04d", accs.length() + 1);
        String name = (d.optString("firstName") + " " + d.optString("lastName")).trim();
        accs.put(new JSONObject().put("accountNumber", no).put("accountName", name).put("phone", d.optString("phone")).put("balance", 0.0).put("details", d));
        c.led.root.getJSONObject("drafts").remove(c.header("userId") + "/" + c.p("bankId") + "/" + c.p("productId"));
        return Ledger.ok("Account opened for " + name + ", account number " + no).put("payload", new JSONObject().put("account_no", no).put("accountName", name));
    }

    /** LOOKUP, SEND_OTP, account opening, or (no operation) the transaction itself. */
    static Object appRequest(Call c) throws Exception {
        JSONObject[] op = orgProduct(c);
        JSONObject org = op[0], prod = op[1], in = c.json.optJSONObject("payload");
        if (prod.getString("productName").equals("CREATE_ACCOUNT")) return openAccount(c, org, prod);
        String no = in == null ? "" : in.optString("accountNumber"), oper = c.p("operation");
        JSONObject acc = Ledger.find(org.getJSONArray("accounts"), "accountNumber", no);
        if (acc == null) throw new Ledger.Refusal(10, "Account " + no + " not found at " + org.getString("name"));
        JSONObject otps = c.led.root.optJSONObject("otps");
        if (otps == null) c.led.root.put("otps", otps = new JSONObject());
        String otpKey = org.getString("appCode") + "/" + no, phone = acc.getString("phone");
        if (oper.equals("LOOKUP"))
            return Ledger.ok("Account found").put("charge", prod.optDouble("charge", 0)).put("commission", prod.optDouble("commission", 0)).put("phone", phone)
                    .put("payload", new JSONObject().put("accountName", acc.getString("accountName"))
                            .put("lookupParam", new JSONObject().put("accountNumber", no).put("sessionId", c.led.newRef())));
        if (oper.equals("SEND_OTP")) {
            otps.put(otpKey, String.format("%06d", new Random().nextInt(1000000)));
            return Ledger.ok("OTP sent to " + phone.substring(0, 4) + "****" + phone.substring(phone.length() - 3));
        }
        if (!oper.isEmpty()) throw new Ledger.Refusal(12, "Unknown operation " + oper);
        JSONObject agent = c.led.checkPin(c.header("userId"), c.header("userPin"));
        if (prod.optBoolean("otp") && !in.optString("otp").equals(otps.optString(otpKey, null)))
            throw new Ledger.Refusal(15, "Invalid OTP, please check the code sent to the customer");
        double amount = in.optDouble("amount", 0), charge = prod.optDouble("charge", 0), bal = acc.getDouble("balance");
        if (!(amount > 0)) throw new Ledger.Refusal(12, "Enter a valid amount");
        JSONObject wallet = Ledger.wallet(agent, "defaultWallet"), rec;
        String type = prod.getString("productName"), narration = in.optString("narration").trim();
        if (type.equals("WITHDRAWAL")) {
            if (bal < amount + charge) throw new Ledger.Refusal(13, "Insufficient balance in account " + no);
            rec = c.led.move(null, wallet, amount, charge, type, narration).put("fromName", acc.getString("accountName"));
            acc.put("balance", bal - amount - charge);
        } else {
            rec = c.led.move(wallet, null, amount, charge, type, narration).put("toName", acc.getString("accountName"));
            acc.put("balance", bal + amount);
        }
        rec.put("external", no);
        otps.remove(otpKey);
        c.led.commission(agent, prod.optDouble("commission", 0), prod.getString("name") + " " + no);
        return Ledger.ok(prod.getString("name") + " of " + money(amount) + " for " + acc.getString("accountName") + " successful")
                .put("tnxRef", rec.get("ref")).put("balance", Ledger.balance(wallet));
    }

    static Object loanCompanies(Call c) throws Exception {
        JSONArray list = new JSONArray(), all = c.led.root.getJSONArray("loanCompanies");
        for (int i = 0; i < all.length(); i++) {
            JSONObject co = all.getJSONObject(i);
            list.put(new JSONObject().put("id", co.getLong("id")).put("companyName", co.getString("companyName"))
                    .put("methodName", co.getString("methodName")).put("lookup", co.getBoolean("lookup")));
        }
        return Ledger.ok(list.length() + " loan companies").put("loans", list);
    }

    static JSONObject company(Call c) {
        JSONObject co = Ledger.find(c.led.root.optJSONArray("loanCompanies"), "methodName", c.p("method"));
        if (co == null) throw new Ledger.Refusal(10, "Unknown loan company " + c.p("method"));
        return co;
    }

    static JSONObject borrower(JSONObject co, String msisdn) throws Exception {
        JSONObject b = Ledger.find(co.getJSONArray("borrowers"), "msisdn", msisdn);
        if (b == null) throw new Ledger.Refusal(10, "No loan account for " + msisdn + " at " + co.getString("companyName"));
        return b;
    }

    /** The borrower's name as the message, the company's charge and commission, the loan account as extResponseCode. */
    static Object loanLookup(Call c) throws Exception {
        c.led.account(c.p("requestedBy"));
        JSONObject co = company(c), b = borrower(co, c.p("customerRefNum"));
        return Ledger.ok(b.getString("name")).put("charge", co.getDouble("charge")).put("commission", co.getDouble("commission"))
                .put("extResponseCode", b.getString("loanAccount")).put("balance", b.getDouble("outstanding"));
    }

    /** Pays a loan from the company's wallet into the beneficiary's, within the company's limit; companies without lookup take on new borrowers. */
    static Object loanRequest(Call c) throws Exception {
        c.led.checkPin(c.p("agentMsisdn"), c.p("password"));
        JSONObject co = company(c), cust = c.led.account(c.p("msisdn"));
        double amount = c.amount();
        JSONArray bs = co.getJSONArray("borrowers");
        JSONObject b = co.getBoolean("lookup") ? borrower(co, c.p("msisdn")) : Ledger.find(bs, "msisdn", c.p("msisdn"));
        if (b == null) bs.put(b = new JSONObject().put("msisdn", c.p("msisdn")).put("name", Ledger.name(cust))
                .put("loanAccount", co.getString("methodName").substring(0, 2) + "-" + String.format("%04d", bs.length() + 1)).put("outstanding", 0.0));
        double owed = b.getDouble("outstanding");
        if (owed + amount > co.getDouble("limit"))
            throw new Ledger.Refusal(16, "Loan limit is " + money(co.getDouble("limit")) + ", outstanding " + money(owed));
        JSONObject rec = c.led.move(co.getJSONObject("wallet"), Ledger.wallet(cust, "defaultWallet"), amount, 0, "LOAN", c.p("remarks"))
                .put("fromName", co.getString("companyName")).put("external", b.getString("loanAccount"));
        b.put("outstanding", owed + amount);
        return Ledger.ok("Loan of " + money(amount) + " paid to " + b.getString("name")).put("tnxRef", rec.get("ref"));
    }

    /** Pays towards a loan from the agent's wallet (amount plus charge) into the company's, at most what is owed. */
    static Object loanRepayment(Call c) throws Exception {
        JSONObject agent = c.led.checkPin(c.p("agentMsisdn"), c.p("password")), co = company(c), b = borrower(co, c.p("msisdn"));
        double amount = c.amount(), owed = b.getDouble("outstanding");
        if (amount > owed) throw new Ledger.Refusal(16, "Only " + money(owed) + " is outstanding on " + b.getString("loanAccount"));
        JSONObject rec = c.led.move(Ledger.wallet(agent, "defaultWallet"), co.getJSONObject("wallet"), amount, co.getDouble("charge"), "LOAN_REPAYMENT", c.p("remarks"))
                .put("toName", co.getString("companyName")).put("external", b.getString("loanAccount"));
        b.put("outstanding", owed - amount);
        c.led.commission(agent, co.getDouble("commission"), "Loan repayment " + b.getString("loanAccount"));
        return Ledger.ok("Repayment of " + money(amount) + " received, outstanding " + money(owed - amount)).put("tnxRef", rec.get("ref"));
    }
}
