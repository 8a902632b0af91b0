/*
 * Agent settings screen stored in the "garvavio_otc_settings" preferences file. onCreate points
 * the preference manager at that file and moves the default preference list under a toolbar. It
 * loads the preference XML and limits the agent name to 35 characters. A longer name is refused,
 * and showRemind displays a warning dialog. An AppCompatDelegate supplies the support action bar,
 * whose home button acts as back.
 */
package com.garvavio.fetswalletmobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Preference screen over the shared "garvavio_otc_settings" file, wrapped in a layout that adds
 * a toolbar.
 */
public class Settings extends PreferenceActivity {
    /**
     * Fetched after the file name is set, so it reads the same file the preferences write.
     */
    public SharedPreferences sp;

    Toolbar mToolbar;
    /**
     * Created lazily by getDelegate.
     */
    private AppCompatDelegate mDelegate;
    private TextView notifyTxt;
    private ImageView notifyImg;
    public AlertDialog alert;
    EditTextPreference edtPf_agentName;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getSharedPreferences and addPreferencesFromResource so both use this
        // file instead of the default one.
        getPreferenceManager().setSharedPreferencesName("garvavio_otc_settings");

        sp = getPreferenceManager().getSharedPreferences();
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        // The first content child is expected to be a LinearLayout. It is moved into
        // activity_setting so the list sits below the toolbar. root is emptied first because a
        // view can have only one parent.
        LinearLayout child = (LinearLayout) root.getChildAt(0);
        LinearLayout new_ll = (LinearLayout) View.inflate(this, R.layout.activity_setting, null);
        root.removeAllViews();
        new_ll.addView(child);
        root.addView(new_ll);
        mToolbar = (Toolbar) new_ll.findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.agent_settings);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // PreferenceActivity has no support action bar of its own, so the delegate hosts the
        // toolbar.
        getDelegate().setSupportActionBar(mToolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowHomeEnabled(true);
        addPreferencesFromResource(R.xml.settings);
        View v = getLayoutInflater().inflate(R.layout.notification_dialog, null);
        notifyTxt = (TextView) v.findViewById(R.id.txtNotify);
        notifyImg = (ImageView) v.findViewById(R.id.imgNotify);
        notifyImg.setImageResource(R.drawable.ic_warning);
        // Not cancelable, so only OK closes it, and OK does nothing beyond the default dismiss.
        alert = new AlertDialog.Builder(this)
                .setView(v)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .create();
        edtPf_agentName = (EditTextPreference) findPreference(getString(R.string.key_agentName));
        // Text and summary mirror the stored name, using "" when none is stored.
        edtPf_agentName.setText(sp.getString(getString(R.string.key_agentName), ""));
        edtPf_agentName.setSummary(sp.getString(getString(R.string.key_agentName), ""));
        edtPf_agentName.setDialogMessage(getString(R.string.originalValue) + " : " + sp.getString(getString(R.string.key_agentName), ""));
        edtPf_agentName.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Names of 36 or more characters are refused: returning false keeps the stored
                // value and shows the warning naming the key.
                if (newValue.toString().length() > 35) {
                    String oldOne = sp.getString(getString(R.string.key_agentName), "");
                    showRemind(getString(R.string.key_agentName) + "\n" + getString(R.string.invalidFormat) + ","
                            + getString(R.string.inputAgain));
                    return false;
                } else {
                    edtPf_agentName.setSummary((String) newValue);
                    // The listener runs before the new value is saved, so sp still returns the
                    // previous name, shown here as the original value.
                    edtPf_agentName.setDialogMessage(getString(R.string.originalValue) + ": " + sp.getString(getString(R.string.key_agentName), ""));
                    edtPf_agentName.setText((String) newValue);
                }
                return true;
            }
        });
    }

    public void showRemind(String message) {

        notifyTxt.setText(message);
        alert.show();

    }

    /**
     * Created with a null callback; the delegate is only used to host the action bar.
     */
    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if(id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
