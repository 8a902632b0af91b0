/*
 * Part of the wallet-server stand-in (see WalletServer): the disbursement terminal's payroll on
 * the TMS paths (.../tms/rest/). pullCardSchedule names a payee file served here (payeeFile, one
 * JSON payee a line) with the terminal's payees not yet saved; saveCardSchedule marks them saved;
 * doOfflineCardTransaction records the paid rows it is sent and marks their payees paid.
 */
package walletserver;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

class DisbursementPaths {
    static void register(WalletServer s) {
        s.register("pullCardSchedule", DisbursementPaths::pull);
        s.register("payeeFile", DisbursementPaths::file);
        s.register("saveCardSchedule", DisbursementPaths::save);
        s.register("doOfflineCardTransaction", DisbursementPaths::paid);
    }

    /** The terminal's payees neither saved nor paid. */
    static List<JSONObject> waiting(Call c) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray ps = c.led.root.optJSONArray("payees");
        for (int i = 0; ps != null && i < ps.length(); i++) {
            JSONObject p = ps.optJSONObject(i);
            if (p.optString("terminal").equals(c.p("terminal_no")) && !p.optBoolean("saved") && !p.optBoolean("paid")) l.add(p);
        }
        return l;
    }

    static Object pull(Call c) throws Exception {
        if (waiting(c).isEmpty()) return new JSONObject().put("ResponseCode", 1).put("Message", "No payroll pending for terminal " + c.p("terminal_no"));
        return new JSONObject().put("ResponseCode", 0).put("Message", c.server.base() + "tms/rest/payeeFile?terminal_no=" + c.p("terminal_no"));
    }

    static Object file(Call c) throws Exception {
        StringBuilder b = new StringBuilder();
        for (JSONObject p : waiting(c)) {
            JSONObject r = new JSONObject(p.toString());
            r.remove("terminal");
            b.append(r).append('\n');
        }
        return b.toString();
    }

    static Object save(Call c) throws Exception {
        List<JSONObject> l = waiting(c);
        for (JSONObject p : l) p.put("saved", true);
        return Ledger.ok(l.size() + " payees saved for terminal " + c.p("terminal_no"));
    }

    static Object paid(Call c) throws Exception {
        JSONArray rows = new JSONArray(c.body), ps = c.led.root.getJSONArray("payees");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            String hh = rows.getJSONObject(i).getString("houseHoldNo");
            JSONObject payee = Ledger.find(ps, "houseHoldNo", hh);
            if (payee == null) throw new Ledger.Refusal(10, "Unknown household " + hh);
            if (payee.optBoolean("paid")) throw new Ledger.Refusal(14, "Household " + hh + " already paid");
            found.add(payee);
        }
        double total = 0;
        for (int i = 0; i < rows.length(); i++) {
            found.get(i).put("paid", true);
            c.led.root.getJSONArray("disbursements").put(new JSONObject(rows.getJSONObject(i).toString()).put("synced", Ledger.now()));
            total += rows.getJSONObject(i).getDouble("paid_amount");
        }
        return Ledger.ok(rows.length() + " payments of " + total + " recorded");
    }
}
