/*
 * Checks which screen the launcher starts next: LoginActivity when no profile is stored, and
 * MainActivity when key_userData holds one.
 */
package com.garvavio.fetswalletmobile;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** Job 1: the launcher waits, then opens the screen that the stored profile calls for. */
public class StartTest extends AppTest {
    @Test
    public void withoutProfileOpensLogin() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withProfileOpensMain() {
        // A profile with only msisdn is enough for the launcher to choose MainActivity.
        prefs().edit().putString(key(R.string.key_userData), "{\"msisdn\":\"08030000001\"}").commit();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
