/*
 * Checks the statement screen. Two date pickers set the range, the search lists the ledger's
 * transactions within it, and a search without a range is refused with a notice.
 */
package com.garvavio.fetswalletmobile;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** Job 14: the statement for a date range, from the menu. */
public class StatementTest extends AppTest {
    /**
     * Opens the picker behind the button, sets the date and confirms it; waiting for the dialog to
     * close ensures the date was taken before the next pick opens another dialog.
     */
    private static void pick(View root, int button, int year, int month, int day) {
        click(root, button);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !d.isShowing());
    }

    private StatementActivity openStatement() {
        menu(signedIn(), R.id.nav_statement);
        return open(nextStarted());
    }

    @Test
    public void listsTheLedgersTransactionsFromTheStartOfTheFirstDay() {
        StatementActivity s = openStatement();
        View root = s.getWindow().getDecorView();
        // DatePicker months count from 0, so month 4 is May: the range is 2 to 3 May 2024, and
        // date1 shows 02/05/2024 as day/month/year.
        pick(root, R.id.datePick, 2024, 4, 2);
        pick(root, R.id.datePick2, 2024, 4, 3);
        assertEquals("02/05/2024", ((TextView) root.findViewById(R.id.date1)).getText().toString());
        click(root, R.id.search_btn);
        ListView list = s.findViewById(R.id.statementView);
        // Two rows are expected: the 3,000 credit from Chika Eze and the Star TV bill at 10:15 on
        // 2 May, which shows that the first day counts from its start.
        waitFor(() -> list.getCount() == 2);
        StatementItem credit = (StatementItem) list.getItemAtPosition(0), bill = (StatementItem) list.getItemAtPosition(1);
        assertEquals("Chika Eze", credit.getRecipientName());
        assertEquals(3000, credit.getAmount(), 0);
        assertEquals("Star TV", bill.getRecipientName());
        assertEquals("2024-05-02 10:15:00", bill.getTnxdt());
    }

    @Test
    public void withoutRangeFails() {
        StatementActivity s = openStatement();
        click(s.getWindow().getDecorView(), R.id.search_btn);
        waitFor(() -> "Please enter date range to check transaction".equals(shown(R.id.txtNotify)));
    }
}
