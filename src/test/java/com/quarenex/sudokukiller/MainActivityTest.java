/*
 * Robolectric tests that start MainActivity, drive it by taps, clicks and pager positions, and
 * check the level carousel, daily pages, calendar, rate dialog and state after recreation. Before
 * each test the firestore.root property points at a fresh temporary folder, where TestData writes
 * daily documents as JSON files; the property is cleared afterwards. Helpers pump the main looper
 * in bounded rounds so background thumbnail and image work lands before assertions. Daily pager
 * and bottom-bar positions count days back from today, as the comparisons with daysAgo show.
 */
package com.quarenex.sudokukiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** Jobs 2, 3, 4, 11 and 12: the screens MainActivity hosts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit creates a new folder for each test and deletes it afterwards, so document data never
     * leaks between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void emptyDocumentDatabase() {
        // Must run before start(), so the activity reads documents only from this test's folder.
        System.setProperty("firestore.root", folder.getRoot().getPath());
    }

    @After
    public void forgetDocumentDatabase() {
        System.clearProperty("firestore.root");
    }

    /**
     * Both dates are computed when JUnit creates the test instance, which happens once for each
     * test.
     */
    private final Date today = new Date();
    private final Date yesterday = daysAgo(1);

    /**
     * Calendar.add rolls across month and year boundaries. For example, from the 1st, one day back
     * gives the last day of the month before.
     */
    private static Date daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return c.getTime();
    }

    /**
     * Runs the main looper, letting the thumbnail tasks and Glide land. Bounded, so a screen that
     * keeps posting work (a month reloaded again and again) fails the test instead of hanging it.
     */
    private static void idle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 6; i++) {
            // Runs at most 1000 queued tasks per round, then sleeps 50 ms so background threads
            // can post results. Six rounds give about 300 ms of waiting.
            for (int n = 0; n < 1000 && !looper.isIdle(); n++) looper.runOneTask();
            Thread.sleep(50);
        }
    }

    /** Lets the main looper and the thumbnail tasks run until the condition holds (5 s at most). */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Sixteen rounds of idle at about 300 ms each come to roughly 4.8 s.
        for (int i = 0; i < 16 && !condition.getAsBoolean(); i++) idle();
    }

    private static void tap(View v) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same spot 50 ms apart go through the view's touch handling as a
        // tap. This covers views that react to touch events rather than to performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private static void clickBar(MainActivity activity, int position) throws InterruptedException {
        RecyclerView bar = activity.findViewById(R.id.DailyFragmentRecyclerViewBottomNavigation);
        // Scrolling first makes sure the holder for that position is laid out; otherwise
        // findViewHolderForAdapterPosition returns null.
        bar.scrollToPosition(position);
        idle();
        click(bar.findViewHolderForAdapterPosition(position).itemView);
    }

    private static void click(View v) throws InterruptedException {
        // performClick returns true only when a click listener ran, so a view with no listener
        // fails the test here.
        assertTrue(v.performClick());
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ActivityController<MainActivity> start() throws InterruptedException {
        // setup() takes the activity through create, start, resume and becoming visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Taps the carousel page of the level, opening its daily screen. */
    private static void openLevel(MainActivity activity, int level) throws InterruptedException {
        ViewGroup pager = activity.findViewById(R.id.MainFragmentViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Carousel pages carry their level number as the tag of their image view. Only pages
            // currently attached to the pager can be found.
            if (Integer.valueOf(level).equals(page.findViewById(R.id.MainFragmentViewPagerItemImageView).getTag())) {
                tap(page);
                return;
            }
        }
        throw new AssertionError("no page for level " + level);
    }

    /** The daily page showing the date, or null. */
    private static View dailyPage(MainActivity activity, Date date) {
        ViewGroup pager = activity.findViewById(R.id.DailyFragmentViewPager);
        // Returns null while the daily screen is not shown, since the pager is missing then.
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (text(page, R.id.DailyFragmentItemTextViewDate).equals(Util.getDateString(date))) return page;
        }
        return null;
    }

    private static int dailyPosition(MainActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.DailyFragmentViewPager)).getCurrentItem();
    }

    private static int statusIcon(MainActivity activity, int position) {
        RecyclerView bar = activity.findViewById(R.id.DailyFragmentRecyclerViewBottomNavigation);
        ImageView icon = bar.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.DailyFragmentBottomNavItemImageView);
        // Compares the resource id the icon's drawable was created from, not its pixels.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** The month page the calendar pager shows. */
    private static ViewGroup calendarPage(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.DailyCalendarFragmentViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return (ViewGroup) pager.getChildAt(i);
        }
        throw new AssertionError("no calendar page on screen");
    }

    private static TextView calendarDay(MainActivity activity, int day) {
        // Day d sits in row (d - 1) / 7 and column (d - 1) % 7. For example, day 9 is row 1,
        // column 1.
        ViewGroup row = (ViewGroup) calendarPage(activity).getChildAt((day - 1) / 7);
        return (TextView) row.getChildAt((day - 1) % 7);
    }

    private static int day(Date date) {
        return Util.getDayInMonth(date);
    }

    @Test
    public void job2_carouselShowsLevelsAndOpensTheDailyScreen() throws Exception {
        MainActivity activity = start().get();
        View root = activity.getWindow().getDecorView();
        View back = activity.findViewById(R.id.MainFragmentImageButtonBack);
        View next = activity.findViewById(R.id.MainFragmentImageButtonNext);
        // Level 0 (practice) is first, so back is hidden. Four clicks on next reach expert, the
        // last level, where next is hidden.
        assertEquals(activity.getString(R.string.practice), text(root, R.id.MainFragmentTextViewLevelTitle));
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        click(next);
        assertEquals(activity.getString(R.string.easy), text(root, R.id.MainFragmentTextViewLevelTitle));
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        for (int i = 0; i < 3; i++) click(next);
        assertEquals(activity.getString(R.string.expert), text(root, R.id.MainFragmentTextViewLevelTitle));
        assertEquals(View.INVISIBLE, next.getVisibility());
        click(back);
        assertEquals(activity.getString(R.string.hard), text(root, R.id.MainFragmentTextViewLevelTitle));
        assertEquals(View.VISIBLE, next.getVisibility());
        // From hard this returns to expert, so openLevel below finds level 4 among the attached
        // pages.
        click(next);

        openLevel(activity, 4);
        assertEquals(activity.getString(R.string.expert), text(root, R.id.MainActivityTextViewTitle));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.MainActivityImageButtonBack).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.MainActivityImageButtonCalendar).getVisibility());
        assertNotNull(dailyPage(activity, today));
        // Opening a level stores it, and the second start below reopens the carousel on it.
        assertEquals(4, UserData.getLastLevel(activity));

        click(activity.findViewById(R.id.MainActivityImageButtonBack));
        assertEquals(activity.getString(R.string.app_name), text(root, R.id.MainActivityTextViewTitle));
        assertEquals(View.GONE, activity.findViewById(R.id.MainActivityImageButtonBack).getVisibility());
        assertNull(activity.findViewById(R.id.DailyFragmentViewPager));

        MainActivity again = start().get();
        assertEquals(activity.getString(R.string.expert),
                text(again.getWindow().getDecorView(), R.id.MainFragmentTextViewLevelTitle));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.MainFragmentImageButtonNext).getVisibility());
    }

    @Test
    public void job3_dailyPagesShowCountsAndStatusAfterAGame() throws Exception {
        // Arguments after the date are attempted, done with hints, done without hints and average
        // seconds. 125 s shows as "2:05".
        TestData.writeDay(folder.getRoot(), 0, today, 5, 3, 2, 125);
        // If today is the 15th, 15 days back is the last day of the month before.
        Date lastMonth = daysAgo(day(today)); // the last day of the month before, in another document
        TestData.writeDay(folder.getRoot(), 0, lastMonth, 9, 8, 7, 61);
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        openLevel(activity, 0);

        View page = dailyPage(activity, today);
        assertEquals("5", text(page, R.id.DailyFragmentItemTextViewUsersAttempted));
        assertEquals("3", text(page, R.id.DailyFragmentItemTextViewUsersDoneWithHints));
        assertEquals("2", text(page, R.id.DailyFragmentItemTextViewUsersDoneWithoutHints));
        assertEquals("2:05", text(page, R.id.DailyFragmentItemTextViewAverageTime));
        assertEquals("3", text(page, R.id.DailyFragmentItemTextViewDiff));
        assertEquals("", text(page, R.id.DailyFragmentItemTextViewPuzzleStatus));
        assertEquals(R.drawable.ic_play, statusIcon(activity, 0));

        // A bar position counts days back, so position day(today) is that last day of the month
        // before.
        clickBar(activity, day(today));
        assertEquals(day(today), dailyPosition(activity));
        assertEquals("9", text(dailyPage(activity, lastMonth), R.id.DailyFragmentItemTextViewUsersAttempted));
        assertEquals("1:01", text(dailyPage(activity, lastMonth), R.id.DailyFragmentItemTextViewAverageTime));
        clickBar(activity, 0);

        Intent game = playAMove(controller, today);
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(Util.getDateString(today), game.getStringExtra("title"));

        page = dailyPage(activity, today);
        assertEquals(activity.getString(R.string.in_progress), text(page, R.id.DailyFragmentItemTextViewPuzzleStatus));
        assertTrue(text(page, R.id.DailyFragmentItemTextViewPuzzleTime).matches("\\d+:\\d\\d"));
        // Playing raises attempted from 5 to 6 on screen and in the stored document.
        assertEquals("6", text(page, R.id.DailyFragmentItemTextViewUsersAttempted));
        assertEquals(R.drawable.ic_pause, statusIcon(activity, 0));
        assertEquals(6, TestData.readDay(folder.getRoot(), 0, today).get("attempted").getAsInt());
    }

    /**
     * Taps the thumbnail of the day, plays one digit in the game opened, leaves it and returns
     * to the daily screen, which shows the status. Gives the game's intent.
     */
    private static Intent playAMove(ActivityController<MainActivity> controller, Date date) throws Exception {
        MainActivity activity = controller.get();
        // The grid image of a page with document data starts the game.
        tap(dailyPage(activity, date).findViewById(R.id.DailyFragmentItemImageViewGrid));
        Intent game = shadowOf(activity).getNextStartedActivity();
        // Pausing mirrors the main activity being covered by the game, and the resume below makes
        // it refresh the page.
        controller.pause();
        ActivityController<GameActivity> gameController = Robolectric.buildActivity(GameActivity.class, game).setup();
        idle();
        View grid = gameController.get().findViewById(R.id.GameActivityGameGridView);
        long t = SystemClock.uptimeMillis();
        // Tapping the grid's centre selects a cell, so that button 5 then enters a digit.
        float x = grid.getWidth() / 2f, y = grid.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        click(gameController.get().findViewById(R.id.GameActivityButton5));
        gameController.pause().stop();
        controller.resume();
        // The status text fills in only after the refresh lands, so this waits for it instead of
        // idling a fixed time.
        idleUntil(() -> !text(dailyPage(activity, date), R.id.DailyFragmentItemTextViewPuzzleStatus).isEmpty());
        return game;
    }

    @Test
    public void job3_monthThatFailsToLoadLeavesOtherMonthsWorking() throws Exception {
        Date lastMonth = daysAgo(day(today) + 3); // a day whose neighbours are in last month too
        TestData.writeDay(folder.getRoot(), 0, lastMonth, 9, 8, 7, 61);
        // This month's document is not a JSON object, so reading it fails.
        File document = new File(folder.getRoot(), "daily_" + Level.LEVELS_TAGS[0] + "/" + Util.getYYMMString(today) + ".json");
        Files.write(document.toPath(), "[]".getBytes(StandardCharsets.UTF_8));
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        openLevel(activity, 0);
        // Today's month failed to load, so its counts stay blank.
        assertEquals("", text(dailyPage(activity, today), R.id.DailyFragmentItemTextViewUsersAttempted));

        clickBar(activity, day(today) + 3);
        assertEquals("9", text(dailyPage(activity, lastMonth), R.id.DailyFragmentItemTextViewUsersAttempted));
        playAMove(controller, lastMonth);
        assertEquals(activity.getString(R.string.in_progress),
                text(dailyPage(activity, lastMonth), R.id.DailyFragmentItemTextViewPuzzleStatus));
        // Attempted on last month's document goes from 9 to 10.
        assertEquals("10", text(dailyPage(activity, lastMonth), R.id.DailyFragmentItemTextViewUsersAttempted));
    }

    @Test
    public void job4_calendarShowsTheMonthAndOpensTheTappedDay() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        // Stored before the daily screen opens; bar position 1 is yesterday.
        UserData.setPuzzlesDailyStatus(activity, 0, yesterday, UserData.DAILY_STATUS_DONE);
        openLevel(activity, 0);
        clickBar(activity, 1);
        assertEquals(R.drawable.ic_mark_white, statusIcon(activity, 1));
        click(activity.findViewById(R.id.MainActivityImageButtonCalendar));

        assertNull(activity.findViewById(R.id.DailyFragmentViewPager));
        assertEquals(Util.getDateMonthYearString(yesterday), text(activity.getWindow().getDecorView(), R.id.DailyCalendarFragmentTextViewLabel));
        Calendar month = Calendar.getInstance();
        month.setTime(yesterday);
        // If yesterday is in this month, the calendar counts days up to today; otherwise it counts
        // every day of yesterday's month. For example, when today is the 1st, the total is the
        // length of the month before.
        int days = Util.getMonth(today) == Util.getMonth(yesterday) ? day(today) : month.getActualMaximum(Calendar.DATE);
        ViewGroup progress = activity.findViewById(R.id.DailyCalendarFragmentProgressBar);
        // Child 1 of the progress bar shows the number done over the total.
        assertEquals("1/" + days, ((TextView) progress.getChildAt(1)).getText().toString());
        assertEquals(R.drawable.background_oval_success_selected,
                shadowOf(calendarDay(activity, day(yesterday)).getBackground()).getCreatedFromResId());

        // Picks a day other than yesterday's: day 1, or day 2 when yesterday was the 1st.
        int target = day(yesterday) == 1 ? 2 : 1;
        month.set(Calendar.DATE, target);
        tap(calendarDay(activity, target));
        assertNotNull(activity.findViewById(R.id.DailyFragmentViewPager));
        // The daily pager position is a count of days back, so daysAgo of it must give the tapped
        // date.
        assertEquals(Util.getDateString(month.getTime()), Util.getDateString(daysAgo(dailyPosition(activity))));
        assertNotNull(dailyPage(activity, month.getTime()));
    }

    @Test
    public void job11_rateDialogLaterStoresTheSession() throws Exception {
        Context activity = RuntimeEnvironment.getApplication();
        // After seven recorded sessions the next start shows the rate dialog.
        for (int i = 0; i < 7; i++) UserData.addSession(activity);
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogRate && dialog.isShowing());
        click(dialog.findViewById(R.id.DialogRateButtonLater));
        assertFalse(dialog.isShowing());
        // Later stores the current session count, 7.
        assertEquals(7, UserData.getLastRatingSession(activity));
        assertFalse(UserData.isUserRated(activity));

        UserData.addSession(activity);
        start();
        // Still one dialog shown in this test, so the start at session 8 shows none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void job11_rateDialogRateOpensTheStore() throws Exception {
        Context activity = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 7; i++) UserData.addSession(activity);
        MainActivity main = start().get();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.DialogRateButtonRate));
        assertTrue(UserData.isUserRated(activity));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rate opens the store listing for this package via a market: URI.
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
    }

    /** Opens the easy level's daily screen at two days ago. */
    private static MainActivity openEasyTwoDaysAgo(ActivityController<MainActivity> controller) throws Exception {
        MainActivity activity = controller.get();
        // Level 1 is easy; bar position 2 is two days ago.
        openLevel(activity, 1);
        clickBar(activity, 2);
        return activity;
    }

    private static void assertDailyEasyTwoDaysAgo(MainActivity activity) {
        assertEquals(activity.getString(R.string.easy), text(activity.getWindow().getDecorView(), R.id.MainActivityTextViewTitle));
        assertEquals(2, dailyPosition(activity));
        assertNotNull(dailyPage(activity, daysAgo(2)));
    }

    @Test
    public void job12_recreatingTheDailyScreenKeepsLevelAndDay() throws Exception {
        ActivityController<MainActivity> controller = start();
        openEasyTwoDaysAgo(controller);
        // recreate destroys the activity and builds it again, so level and day must come back from
        // saved state.
        controller.recreate();
        idle();
        assertDailyEasyTwoDaysAgo(controller.get());
    }

    @Test
    public void job12_recreatingTheCalendarComesBackToTheDailyDay() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = openEasyTwoDaysAgo(controller);
        // The calendar is open when the activity is recreated, yet it comes back on the daily
        // screen at the same day.
        click(activity.findViewById(R.id.MainActivityImageButtonCalendar));
        controller.recreate();
        idle();
        assertDailyEasyTwoDaysAgo(controller.get());
    }

    // Branches the screens rest on.

    @Test
    public void dayWithoutDocumentDataShowsNoCountsAndIgnoresTaps() throws Exception {
        // Only yesterday has document data, so today's page has none.
        TestData.writeDay(folder.getRoot(), 0, yesterday, 9, 8, 7, 61);
        MainActivity activity = start().get();
        openLevel(activity, 0);
        View page = dailyPage(activity, today);
        assertEquals("", text(page, R.id.DailyFragmentItemTextViewUsersAttempted));
        assertEquals("", text(page, R.id.DailyFragmentItemTextViewAverageTime));
        tap(page.findViewById(R.id.DailyFragmentItemImageViewGrid));
        // Without data, tapping the grid starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void calendarPreviousAndNextMoveBetweenMonths() throws Exception {
        MainActivity activity = start().get();
        openLevel(activity, 0);
        click(activity.findViewById(R.id.MainActivityImageButtonCalendar));
        View root = activity.getWindow().getDecorView();
        View next = activity.findViewById(R.id.DailyCalendarFragmentImageButtonNext);
        assertEquals(Util.getDateMonthYearString(today), text(root, R.id.DailyCalendarFragmentTextViewLabel));
        // The current month has no month after it, so next is hidden.
        assertEquals(View.INVISIBLE, next.getVisibility());

        click(activity.findViewById(R.id.DailyCalendarFragmentImageButtonPrevious));
        Date monthBefore = daysAgo(day(today));
        assertEquals(Util.getDateMonthYearString(monthBefore), text(root, R.id.DailyCalendarFragmentTextViewLabel));
        assertEquals(View.VISIBLE, next.getVisibility());
        ViewGroup progress = activity.findViewById(R.id.DailyCalendarFragmentProgressBar);
        // The month before starts with 0 done out of its full length, and that length equals its
        // last day's number.
        assertEquals("0/" + day(monthBefore), ((TextView) progress.getChildAt(1)).getText().toString());

        click(next);
        assertEquals(Util.getDateMonthYearString(today), text(root, R.id.DailyCalendarFragmentTextViewLabel));
        assertEquals(View.INVISIBLE, next.getVisibility());
    }
}
