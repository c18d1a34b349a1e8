/*
 * startedAfterSplash launches the splash, steps the main looper's clock, checks the login start is
 * recorded only after the delay, and launches whichever login class the intent names. It then
 * prints the device id shown and returns the intent. Each test compares that intent's class with
 * the orientation its configuration sets.
 */
package com.evsaria.orderdishapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evsaria.orderdishapp.activity.LoginActivity;
import com.evsaria.orderdishapp.activity.LoginActivityLand;
import com.evsaria.orderdishapp.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start: the launcher's splash opens the login screen of the current orientation after its
 * delay; the portrait one asks the ordering server for the newest version.
 */
public class StartTest extends AppTest {

    private Intent startedAfterSplash() {
        WelcomeActivity splash = launch(WelcomeActivity.class, null);
        // Nothing is started at 2900 ms but something is at 3100 ms, so the splash delay must fall
        // after 2900 ms and no later than 3100 ms.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent login = shadowOf(splash).getNextStartedActivity();
        // The class to launch is chosen from the intent's class name, so a name ending in "Land"
        // is launched as LoginActivityLand.
        Class<? extends Activity> type = login.getComponent().getClassName().endsWith("Land")
                ? LoginActivityLand.class : LoginActivity.class;
        Activity screen = launch(type, login);
        System.out.println("Started " + screen.getLocalClassName() + " after the splash; device "
                + text(screen, R.id.deviceId));
        return login;
    }

    @Test
    public void portraitOpensLogin() {
        assertEquals(LoginActivity.class.getName(), startedAfterSplash().getComponent().getClassName());
        // The version answer comes back asynchronously, so the test waits for its toast.
        waitForToast("已是最新版本");
        System.out.println("The ordering server says: 已是最新版本");
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeOpensKeypadLogin() {
        assertEquals(LoginActivityLand.class.getName(), startedAfterSplash().getComponent().getClassName());
    }
}
