package com.garvavio.fetswalletmobile;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): starts the stand-in, points the app at it, runs the manifest's
 * launcher as Android does and prints the screen reached; with -Dmsisdn and -Dpin it signs in.
 */
public class StartApp extends AppTest {
    @Test
    public void start() {
        System.out.println("Wallet server stand-in at " + server.base());
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent next = nextStarted();
        Activity screen = open(next);
        String msisdn = System.getProperty("msisdn");
        if (screen instanceof LoginActivity && msisdn != null) {
            System.out.println("Screen reached: LoginActivity; signing in as " + msisdn);
            click(screen.getWindow().getDecorView(), R.id.sign_in_layout);
            type(screen.getWindow().getDecorView(), R.id.username, msisdn);
            type(screen.getWindow().getDecorView(), R.id.pin, System.getProperty("pin", ""));
            click(screen.getWindow().getDecorView(), R.id.sign_in_button);
            screen = open(nextStarted());
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
    }
}
