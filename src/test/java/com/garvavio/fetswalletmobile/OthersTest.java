/*
 * Opens the others hub from the remit tile and, for each of its four rows, checks the label and
 * that tapping the row starts the matching screen.
 */
package com.garvavio.fetswalletmobile;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 24: the remit tile opens the others hub, whose four entries open their screens. */
public class OthersTest extends AgentTest {
    @Test
    public void hubRoutes() {
        othersActivity hub = tile(R.id.remit);
        ListView list = hub.findViewById(R.id.othersList);
        assertEquals(4, list.getAdapter().getCount());
        Class<?>[] screens = {LoanRequestActivity.class, LoanRepayment.class, HomeActivity.class, Pension.class};
        // Labels are compared exactly, including the trailing space on the last one.
        String[] names = {"Loan E-request", "Loan PayBack", "Disbursement", "Pensions "};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.transferName)).getText().toString());
            // Rows, labels and screens pair by index, so reordering the hub means changing both
            // arrays.
            list.performItemClick(null, i, 0);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }
}
