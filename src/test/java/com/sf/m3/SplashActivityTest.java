/*
 * Checks where the splash screen sends the user across four launches in one test, as stored
 * profiles and preferences change. Each launch goes through route, which runs the main looper for
 * three seconds, requires the splash to be finishing and returns the Intent it started. State
 * carries over between launches, so the order of steps matters.
 */
package com.sf.m3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Intent route() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // If the splash has not finished within this time, the isFinishing assertion fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(splash.get().isFinishing());
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void routesByProfilesAndLastProfile() {
        // Empties the process-wide profile list, so the first launch sees no profiles.
        TestData.reset();
        Intent intent = route();
        assertEquals(ProfileABMActivity.class.getName(), intent.getComponent().getClassName());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        assertEquals("hola", prefs.getString("testigo", null));
        assertTrue(prefs.getBoolean("speechApp", false));
        assertTrue(prefs.getBoolean("lastOpenState", false));

        TestData.profile("Casa", 0);
        assertEquals(ProfileListActivity.class.getName(), route().getComponent().getClassName());

        // With one profile saved as the last one, the launch opens that profile directly.
        prefs.edit().putString("lastProfileName", "Casa").commit();
        intent = route();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Casa", intent.getStringExtra("profileName"));

        // Turning lastOpenState off makes the saved last profile be ignored.
        prefs.edit().putBoolean("lastOpenState", false).commit();
        assertEquals(ProfileListActivity.class.getName(), route().getComponent().getClassName());
    }
}
