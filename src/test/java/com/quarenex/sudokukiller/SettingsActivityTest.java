/*
 * Robolectric tests drive the settings screen through its own views, then check what it stored in
 * UserData, the global AppCompat night mode, and the intents and dialogs it produced. Every
 * activity comes from build, which sets it up, records it in built and drains the main looper, so
 * posted work has finished before any assertion. After each test, tearDown destroys whatever is
 * still alive. The tests expect controller.get() to return the instance in force after a
 * recreation, which may differ from the one open() first returned.
 */
package com.quarenex.sudokukiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Job 10 of JOBS.md: the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The Robolectric application; the tests pass it to UserData to read what the screen wrote.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The controller of the most recent open(); a second open() overwrites it, so it no longer
     * refers to the first activity.
     */
    private ActivityController<SettingsActivity> controller;
    /** Every activity built, destroyed at the end so that no night-mode change reaches it later. */
    private final List<ActivityController<?>> built = new ArrayList<>();

    /**
     * Robolectric shares AppCompat's statics across test classes, so activities other tests left
     * alive would all be recreated, nested, when night mode changes here.
     */
    @Before
    public void forgetOtherTestsActivities() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the AppCompat on the classpath has no
        // such field, and then every test fails in setup.
        Field f = AppCompatDelegate.class.getDeclaredField("sActiveDelegates");
        f.setAccessible(true);
        ((Collection<?>) f.get(null)).clear();
    }

    /**
     * Activities are destroyed before the night mode is touched, so none of them can react to that
     * change.
     */
    @After
    public void tearDown() {
        // Each is driven through pause and stop before destroy, so the lifecycle runs in order
        // from the resumed state that setup() left.
        for (ActivityController<?> c : built)
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    /**
     * setup() runs create, start, resume and makes the window visible; idle() then runs anything
     * those callbacks posted.
     */
    private <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        built.add(c);
        idle();
        return c;
    }

    private SettingsActivity open() {
        controller = build(SettingsActivity.class, null);
        return controller.get();
    }

    /**
     * Runs every task already due on the main looper, in order; Robolectric otherwise leaves
     * posted work queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike performClick, the events go through dispatchTouchEvent, so any OnTouchListener on the
     * view sees a down and an up at (5, 5), 50 ms apart.
     */
    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private static Switch switchOf(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Each of the four switches is clicked once, so each flips from its default; the timer switch
     * starts checked and with sound effects on.
     */
    @Test
    public void switchesAreStoredAndApplied() {
        SettingsActivity activity = open();
        Switch timer = switchOf(activity, R.id.SettingsActivitySwitchTimer);
        assertTrue(timer.isChecked());
        assertTrue(timer.isSoundEffectsEnabled());

        switchOf(activity, R.id.SettingsActivitySwitchSound).performClick();
        timer.performClick();
        switchOf(activity, R.id.SettingsActivitySwitchMultipleSelection).performClick();
        switchOf(activity, R.id.SettingsActivitySwitchNightMode).performClick();
        idle();

        assertFalse(UserData.isSoundEnabled(context));
        assertFalse(UserData.isTimerEnabled(context));
        assertFalse(UserData.isMultipleSelectionEnabled(context));
        assertTrue(UserData.isNightMode(context));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The view is looked up again through controller.get(), because turning night mode on may
        // have replaced the activity. With sound off, the switch plays no click sound.
        assertFalse(switchOf(controller.get(), R.id.SettingsActivitySwitchTimer).isSoundEffectsEnabled());

        // Opened again, the screen shows the stored states.
        SettingsActivity again = open();
        // A fresh activity can only show these states by reading them back from storage.
        assertFalse(switchOf(again, R.id.SettingsActivitySwitchSound).isChecked());
        assertFalse(switchOf(again, R.id.SettingsActivitySwitchTimer).isChecked());
        assertFalse(switchOf(again, R.id.SettingsActivitySwitchMultipleSelection).isChecked());
        assertTrue(switchOf(again, R.id.SettingsActivitySwitchNightMode).isChecked());
    }

    @Test
    public void howToPlayOpensHelpLink() {
        SettingsActivity activity = open();
        touch(activity.findViewById(R.id.SettingsActivityLayoutHowToPlay));
        // Returns the most recent intent the activity started and removes it from the shadow's
        // queue.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.wiki_page_link)), intent.getData());
    }

    @Test
    public void languageSwitchesToArabic() {
        SettingsActivity activity = open();
        touch(activity.findViewById(R.id.SettingsActivityLayoutLanguage));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be the language dialog, and it must still be open.
        assertTrue(dialog instanceof DialogLanguage && dialog.isShowing());
        ViewGroup list = dialog.findViewById(R.id.DialogLanguageLayoutList);
        // Two languages are offered; the second row is the Arabic one.
        assertEquals(2, list.getChildCount());
        assertEquals("العربية", ((TextView) list.getChildAt(1)).getText().toString());
        list.getChildAt(1).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The activity recreated itself in Arabic.
        assertNotSame(activity, controller.get());
        TextView title = controller.get().findViewById(R.id.SettingsActivityTextViewTitle);
        // The title of the new instance is read to prove its resources load in Arabic.
        assertEquals("الإعدادات", title.getText().toString());
    }

    @Test
    public void removeAdsUnpaidKeepsAds() {
        SettingsActivity activity = open();
        View row = activity.findViewById(R.id.SettingsActivityLayoutRemoveAds);
        touch(row);
        assertFalse(UserData.isNoAds(context));
        assertEquals(View.VISIBLE, row.getVisibility());
    }

    // With ads removed the row is not offered.
    @Test
    public void removeAdsHiddenWhenBought() {
        // Set before open(), so the screen sees the purchase while it is being created.
        UserData.setNoAds(context);
        SettingsActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.SettingsActivityLayoutRemoveAds).getVisibility());
    }

    // Closing the settings opened from the main screen returns RESULT_OK, which shows an interstitial.
    @Test
    public void returnToMainShowsInterstitial() {
        // Built through build, so tearDown also destroys the main activity.
        MainActivity main = build(MainActivity.class, null).get();
        main.findViewById(R.id.MainActivityImageButtonSettings).performClick();
        // The settings button starts the screen for a result; Robolectric only records the intent,
        // so the test builds the activity from it next.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = build(SettingsActivity.class, intent).get();
        settings.findViewById(R.id.SettingsActivityImageButtonClose).performClick();
        idle();
        assertTrue(settings.isFinishing());
        // Closing sets RESULT_OK before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // An interstitial is loaded before the result arrives.
        assertTrue(main.interstitialAd.isLoaded());
        // Delivers the recorded result to main as onActivityResult for the request that carried
        // this intent.
        shadowOf(main).receiveResult(intent, shadowOf(settings).getResultCode(), null);
        // The loaded ad has been shown and used up, so none is loaded any more.
        assertFalse(main.interstitialAd.isLoaded());
    }
}
