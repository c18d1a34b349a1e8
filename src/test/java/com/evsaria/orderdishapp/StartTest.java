package com.evsaria.orderdishapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evsaria.orderdishapp.activity.LoginActivity;
import com.evsaria.orderdishapp.activity.LoginActivityLand;
import com.evsaria.orderdishapp.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The launcher: the splash opens the login screen of the current orientation after its delay. */
public class StartTest extends AppTest {

    private Intent startedAfterSplash() {
        WelcomeActivity splash = launch(WelcomeActivity.class, null);
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Started " + next.getComponent().getShortClassName() + " after the splash");
        return next;
    }

    @Test
    public void portraitOpensLogin() {
        assertEquals(LoginActivity.class.getName(), startedAfterSplash().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeOpensKeypadLogin() {
        assertEquals(LoginActivityLand.class.getName(), startedAfterSplash().getComponent().getClassName());
    }
}
