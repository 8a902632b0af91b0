/*
 * Exercises the settings screen opened from the menu by tapping its preference rows. tap() finds a
 * row by its key and clicks it, and enterAgentName() builds on it to fill and confirm the
 * agent-name dialog. The checks cover the 35-character limit on the agent name and turning off
 * both printer switches.
 */
package com.garvavio.fetswalletmobile;

import android.app.AlertDialog;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Job 10: the settings screen from the menu. */
public class SettingsTest extends AppTest {
    private Settings openSettings() {
        menu(signedIn(), R.id.nav_settings);
        return open(nextStarted());
    }

    /**
     * Rows are matched by the key string resolved from the resource and the first match is
     * clicked; fail() makes a key that is not listed fail the test instead of passing silently.
     */
    private static void tap(Settings s, int key) {
        ListView list = s.getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (key(key).equals(((Preference) list.getItemAtPosition(i)).getKey())) { list.performItemClick(null, i, i); return; }
        fail("no preference " + key(key));
    }

    /**
     * Tapping the row opens the EditTextPreference dialog; the new text is set on its edit field
     * and confirmed with the positive button. findPreference is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private static void enterAgentName(Settings s, String name) {
        tap(s, R.string.key_agentName);
        ((EditTextPreference) s.findPreference(key(R.string.key_agentName))).getEditText().setText(name);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    @Test
    public void agentNameKeptUpTo35Characters() {
        Settings s = openSettings();
        // 35 characters are accepted and stored exactly as entered.
        enterAgentName(s, "Ada Obi Ventures, Allen Avenue Ikej");
        assertEquals("Ada Obi Ventures, Allen Avenue Ikej", prefs().getString(key(R.string.key_agentName), ""));
        // The same name with one more letter (36 characters) is refused with the invalid-format
        // notice, and the stored value stays at 35 characters.
        enterAgentName(s, "Ada Obi Ventures, Allen Avenue Ikeja");
        assertTrue(shown(R.id.txtNotify).contains(key(R.string.invalidFormat)));
        assertEquals("Ada Obi Ventures, Allen Avenue Ikej", prefs().getString(key(R.string.key_agentName), ""));
    }

    @Test
    public void printerSwitchesTurnOff() {
        Settings s = openSettings();
        // One tap per switch turns it off, so both start on; the reads default to true, so a value
        // that was never saved fails the checks.
        tap(s, R.string.key_isPrinter);
        tap(s, R.string.key_isMerchantCopy);
        assertFalse(prefs().getBoolean(key(R.string.key_isPrinter), true));
        assertFalse(prefs().getBoolean(key(R.string.key_isMerchantCopy), true));
    }
}
