/*
 * Tests launch the splash activity, which finishes at once, and inspect the intent it started, the
 * stored session count, the Firebase signed-in user and the default night mode. Before each test,
 * FirebaseAuth's static instance is cleared so the next getInstance() starts with nobody signed
 * in. After each test, AppCompat's night-mode static is reset.
 */
package com.quarenex.sudokukiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Job 1: the launcher counts the session, applies night mode, signs in and opens the next screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Clearing the cached instance makes FirebaseAuth.getInstance() create a new one with no
     * current user.
     */
    @Before
    public void signOut() throws Exception {
        Field instance = FirebaseAuth.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void resetNightMode() throws Exception {
        // setDefaultNightMode refuses MODE_NIGHT_UNSPECIFIED, so the static is reset directly.
        Field mode = AppCompatDelegate.class.getDeclaredField("sDefaultNightMode");
        mode.setAccessible(true);
        // The null target is accepted because the field is static.
        mode.setInt(null, AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    /**
     * setup() runs the whole launch, so the splash has already chosen its next screen and called
     * finish.
     */
    private Intent launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstSessionSignsInAndOpensHelperThenMain() {
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        Intent next = launch();

        // The first launch raises the session count from 0 to 1.
        assertEquals(1, UserData.getSessionNumber(context));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(HelperActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra("default_locale"));
        // On a first session the night mode is left unspecified.
        assertEquals(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED, AppCompatDelegate.getDefaultNightMode());

        // The helper is built from the exact intent the splash produced, so it receives the
        // default_locale extra; it then opens main and finishes.
        Activity helper = Robolectric.buildActivity(HelperActivity.class, next).setup().get();
        Intent main = shadowOf(helper).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(helper.isFinishing());
    }

    @Test
    public void laterSessionAppliesNightModeAndOpensMain() {
        // The count is 1 before launch, so the splash treats this as a later session.
        UserData.addSession(context);
        UserData.setNightModeState(context, true);

        Intent next = launch();

        // Not the session count: Robolectric recreates the splash at once when night mode is set
        // in onCreate, which a device does not do for an activity that finishes there.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
