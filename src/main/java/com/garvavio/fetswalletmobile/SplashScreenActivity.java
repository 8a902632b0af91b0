/*
 * Shows the splash layout for three seconds, then opens MainActivity when the stored user profile
 * has a non-null msisdn and LoginActivity otherwise, and finishes itself.
 */
package com.garvavio.fetswalletmobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {
    public SharedPreferences sp;
    public JSONObject profileData;
    /**
     * Set before the timer thread starts, so the thread reads the final value.
     */
    boolean isLoggedIn = false;
    Thread timerThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        sp = getSharedPreferences("garvavio_otc_settings", Context.MODE_PRIVATE);
        String userDataStr = sp.getString(getResources().getString(R.string.key_userData), "0");
        try {
            if (!userDataStr.equals("0")) {
                profileData = new JSONObject(userDataStr);
                // isNull is also true when msisdn is absent. Profile data that fails to parse
                // leaves isLoggedIn false, which sends the user to login.
                if (!profileData.isNull("msisdn"))
                    isLoggedIn = true;
            }
        } catch (Exception e) {
        }

        // The delay runs on its own thread so the splash layout is not blocked. onDestroy
        // interrupts it, so a splash that was left or rotated away opens nothing.
        timerThread = new Thread() {
            public void run() {
                try {
                    sleep(3000);
                    if (isLoggedIn) {
                        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        timerThread.start();
    }

    @Override
    protected void onDestroy() {
        timerThread.interrupt();
        super.onDestroy();
    }
}
