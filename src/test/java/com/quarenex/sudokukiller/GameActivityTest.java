/*
 * Opens GameActivity through Robolectric with the extras of a daily puzzle, then drives it as a
 * user would: touches sent to the grid view at cell centres worked out from its private size
 * fields, clicks on the digit, edit, undo, hint, check and restart buttons, and clicks on buttons
 * of the latest dialog. Each helper idles the main looper afterwards, so posted work has run
 * before any assertion. Results are read from button tags and icons, from the game model, from the
 * grid's private error list and from the day record seeded in a temporary folder. Every activity
 * built is kept and destroyed in tearDown.
 */
package com.quarenex.sudokukiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 5 to 9 of JOBS.md on the game screen of a daily puzzle, opened as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * A new folder for each test, removed afterwards, so day records never carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * For this level index the done dialog shows R.string.practice as the level title.
     */
    private static final int LEVEL = 0;
    /**
     * Entry d - 1 is the button for digit d.
     */
    private static final int[] DIGITS = {R.id.GameActivityButton1, R.id.GameActivityButton2,
            R.id.GameActivityButton3, R.id.GameActivityButton4, R.id.GameActivityButton5,
            R.id.GameActivityButton6, R.id.GameActivityButton7, R.id.GameActivityButton8,
            R.id.GameActivityButton9};
    private Date date;
    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    /** Every activity built, destroyed after the test so that later night-mode changes miss it. */
    private final List<ActivityController<?>> built = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // A fixed noon time of day keeps the millisecond difference in dailyStatus well inside the
        // day, so truncating it to whole days gives this date's index.
        calendar.set(2026, Calendar.NOVEMBER, 15, 12, 0, 0);
        date = calendar.getTime();
        // Seeds the day record; the finish test shows its counts each rising by one (attempted to
        // 5, done to 3, without hints to 2) and the average starting from 100 over two done
        // puzzles.
        TestData.writeDay(folder.getRoot(), LEVEL, date, 4, 2, 1, 100);
    }

    @After
    public void tearDown() {
        // Tests that destroy their own activity, such as restoredOnReopening, are skipped by the
        // isDestroyed check, so nothing is destroyed twice.
        for (ActivityController<?> c : built)
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    private void open() {
        // The puzzle and the date travel as Gson JSON strings, and the title is the date's display
        // string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("puzzle", new Gson().toJson(new Puzzle(TestData.PUZZLE)))
                .putExtra("title", Util.getDateString(date))
                .putExtra("level_index", LEVEL)
                .putExtra("daily_date", new Gson().toJson(date));
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        built.add(controller);
        activity = controller.get();
        // Runs work the activity posted while starting, so the first assertions see a settled
        // screen.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses the runtime class of the object, so it reads fields declared on the grid view's own
     * class.
     */
    private static float floatField(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(o);
    }

    private void touch(int action, int r, int c) throws Exception {
        View grid = activity.findViewById(R.id.GameActivityGameGridView);
        float cell = floatField(grid, "cellSizeInPx");
        // Cell centre = padding + (index + 0.5) * cell size; column 2 lands at mainPadCol + 2.5
        // cells.
        float x = floatField(grid, "mainPadCol") + (c + 0.5f) * cell;
        float y = floatField(grid, "mainPadRow") + (r + 0.5f) * cell;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle();
    }

    private void tap(int r, int c) throws Exception {
        touch(MotionEvent.ACTION_DOWN, r, c);
        touch(MotionEvent.ACTION_UP, r, c);
    }

    /** Drags from the first cell over the others; each cell is {row, column}. */
    private void drag(int[]... cells) throws Exception {
        // Down on the first cell, one move for each other cell, and up on the last.
        touch(MotionEvent.ACTION_DOWN, cells[0][0], cells[0][1]);
        for (int i = 1; i < cells.length; i++)
            touch(MotionEvent.ACTION_MOVE, cells[i][0], cells[i][1]);
        touch(MotionEvent.ACTION_UP, cells[cells.length - 1][0], cells[cells.length - 1][1]);
    }

    private Button digit(int d) {
        return activity.findViewById(DIGITS[d - 1]);
    }

    private void press(int d) {
        digit(d).performClick();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The digits whose buttons show as selected, e.g. "89". */
    private String selectedDigits() {
        StringBuilder s = new StringBuilder();
        for (int d = 1; d <= 9; d++)
            if ("selected".equals(digit(d).getTag())) s.append(d);
        return s.toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private int filledCells() {
        int n = 0;
        // Cell i is row i / 9, column i % 9; a null value string means an empty cell.
        for (int i = 0; i < 81; i++)
            if (activity.game.getValueString(i / 9, i % 9) != null) n++;
        return n;
    }

    private int dailyStatus() {
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(2020, Calendar.MARCH, 1);
        // Whole days from the first day of the daily data to the test date; this is the date's
        // index in the status array.
        int index = (int) TimeUnit.MILLISECONDS.toDays(date.getTime() - start.getTimeInMillis());
        // The day count the daily screen reads the statuses with.
        int days = (int) Math.ceil((System.currentTimeMillis() - start.getTimeInMillis()) / 86400000f);
        return UserData.getPuzzlesDailyStatus(activity, LEVEL, days)[index];
    }

    private List<View> combinationItems() {
        RecyclerView list = activity.findViewById(R.id.GameActivityLayoutCombinationsRecyclerView);
        // Exact measuring and layout make the RecyclerView bind its rows; without them it has no
        // children to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) items.add(list.getChildAt(i));
        return items;
    }

    private int hintIcon() {
        return icon(R.id.GameActivityImageButtonHint);
    }

    private void useHint() {
        // A hint needs the confirm button of DialogUseHint; the icon click alone only opens the
        // dialog.
        click(R.id.GameActivityImageButtonHint);
        dialogClick(R.id.DialogUseHintButtonUse);
    }

    // Job 5: digits, notes, erase, undo, group marks, combinations and the sum of whole cages.
    @Test
    public void play() throws Exception {
        open();
        // Digit buttons stay disabled until a cell is selected.
        assertFalse(digit(8).isEnabled());
        tap(0, 0);
        assertTrue(digit(8).isEnabled());
        press(8);
        assertEquals("8", selectedDigits());
        assertTrue(activity.findViewById(R.id.GameActivityImageButtonUndo).isEnabled());
        // A second digit turns the cell into notes: both digits show and the cell is no longer in
        // regular mode.
        press(9);
        assertEquals("89", selectedDigits());
        assertFalse(activity.game.isRegularMode(0, 0));
        // With digits in the cell the edit button shows the eraser, and clicking it empties the
        // cell.
        assertEquals(R.drawable.ic_eraser, icon(R.id.GameActivityImageButtonEdit));
        click(R.id.GameActivityImageButtonEdit);
        assertEquals("", selectedDigits());
        assertNull(activity.game.getValueString(0, 0));
        // Undo brings back both notes at once.
        click(R.id.GameActivityImageButtonUndo);
        assertEquals("89", selectedDigits());
        // Pressing 9 again removes it, leaving 8 as the cell's value.
        press(9);
        assertTrue(activity.game.isRegularMode(0, 0));
        // With one digit the edit button turns it into a note.
        click(R.id.GameActivityImageButtonEdit);
        assertEquals("8", selectedDigits());
        assertFalse(activity.game.isRegularMode(0, 0));

        // Cage 1, (0,0) (0,1) (1,0), sum 23: its one combination is listed; a digit marks the group.
        drag(new int[]{0, 0}, new int[]{0, 1}, new int[]{1, 0});
        List<View> items = combinationItems();
        assertEquals(1, items.size());
        assertEquals("689", ((TextView) items.get(0)).getText().toString());
        // The digit is added to all three cells; (0,0) keeps its 8 as "85", but only 5, held by
        // every selected cell, shows as selected.
        press(5);
        assertEquals("5", selectedDigits());
        assertEquals("85", activity.game.getValueString(0, 0));
        assertEquals("5", activity.game.getValueString(0, 1));
        assertEquals("5", activity.game.getValueString(1, 0));
        // Erasing on the group removes the shared 5, leaving (0,1) empty.
        click(R.id.GameActivityImageButtonEdit);
        assertEquals("", selectedDigits());
        assertNull(activity.game.getValueString(0, 1));

        // Cage 2, sum 9: tapping a combination strikes it out, and it stays so on the next cell.
        tap(0, 2);
        items = combinationItems();
        // Three digits summing to 9 give 126, 135 and 234, so index 1 is 135.
        assertEquals(3, items.size());
        items.get(1).performClick();
        assertEquals(0.3f, items.get(1).getAlpha(), 0.01);
        // (1,1) is in the same cage, so the struck-out state of 135 is kept for it.
        tap(1, 1);
        items = combinationItems();
        assertEquals("135", ((TextView) items.get(1)).getText().toString());
        assertEquals(0.3f, items.get(1).getAlpha(), 0.01);
        assertEquals(1f, items.get(0).getAlpha(), 0.01);

        // Cages 1 and 2 whole: 23 + 9.
        drag(new int[]{1, 0}, new int[]{0, 0}, new int[]{0, 1}, new int[]{1, 1}, new int[]{1, 2},
                new int[]{0, 2});
        assertEquals(View.GONE, activity.findViewById(R.id.GameActivityLayoutCombinationsRecyclerView).getVisibility());
        assertEquals("32", text(R.id.GameActivityTextViewSum));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.GameActivityTextViewSumTitle).getVisibility());
        // One cell again: its cage's list, and no sum.
        tap(0, 0);
        assertEquals("", text(R.id.GameActivityTextViewSum));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.GameActivityTextViewSumTitle).getVisibility());

        // A layout pass with no width leaves the grid alone.
        View grid = activity.findViewById(R.id.GameActivityGameGridView);
        // The test passes if this zero-width layout throws nothing.
        grid.layout(0, 0, 0, grid.getHeight());
    }

    // Job 6: the correct grid ends the game, shows the done dialog and writes the day's counts.
    @Test
    public void finish() throws Exception {
        open();
        String solution = TestData.SOLUTION;
        for (int i = 0; i < 80; i++) {
            tap(i / 9, i % 9);
            // Cell i gets digit i of the solution string; the last cell is held back so the clock
            // can tick first.
            press(solution.charAt(i) - '0');
            if (i == 0) assertEquals(5, TestData.readDay(folder.getRoot(), LEVEL, date).get("attempted").getAsInt());
        }
        // Waiting over a second before the last digit lets the time in the done dialog reach at
        // least one second.
        Thread.sleep(1100);
        idle();
        tap(8, 8);
        press(solution.charAt(80) - '0');

        // Once solved, the digit, hint, restart and check controls are all disabled.
        assertFalse(digit(1).isEnabled());
        assertFalse(activity.findViewById(R.id.GameActivityImageButtonHint).isEnabled());
        assertFalse(activity.findViewById(R.id.GameActivityImageButtonRestart).isEnabled());
        assertFalse(activity.findViewById(R.id.GameActivityLayoutCheckErrors).isEnabled());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done instanceof DialogPuzzleDone && done.isShowing());
        String time = ((TextView) done.findViewById(R.id.DialogPuzzleDoneTextViewTime)).getText().toString();
        assertTrue(time, time.matches("00:0[1-9]"));
        assertEquals(activity.getString(R.string.practice),
                ((TextView) done.findViewById(R.id.DialogPuzzleDoneTextViewLevel)).getText().toString());
        assertEquals(Util.getDateString(date),
                ((TextView) done.findViewById(R.id.DialogPuzzleDoneTextViewTitle)).getText().toString());
        // The stand-in interstitial opened.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        JsonObject day = TestData.readDay(folder.getRoot(), LEVEL, date);
        assertEquals(5, day.get("attempted").getAsInt());
        assertEquals(3, day.get("done").getAsInt());
        assertEquals(2, day.get("withoutHints").getAsInt());
        assertTrue(activity.game.getTime() > 0);
        // The new average is (100 * 2 + this time) / 3 with integer division; a time of 2 seconds
        // gives 202 / 3 = 67.
        assertEquals((100 * 2 + activity.game.getTime()) / 3, day.get("averageTime").getAsInt());
        // The day's status is read after pause.
        controller.pause();
        assertEquals(UserData.DAILY_STATUS_DONE, dailyStatus());
    }

    // Job 7: a hint asked in a dialog fills one cell correctly; the icon counts down.
    @Test
    public void hint() throws Exception {
        open();
        // A new game starts with three hints.
        assertEquals(R.drawable.ic_hint_3, hintIcon());
        click(R.id.GameActivityImageButtonHint);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogUseHint && dialog.isShowing());
        dialogClick(R.id.DialogUseHintButtonUse);
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.ic_hint_2, hintIcon());
        assertEquals(1, filledCells());
        // Exactly one cell is filled, and it matches the solution.
        assertTrue(activity.game.checkErrors().isEmpty());
        assertTrue(activity.findViewById(R.id.GameActivityImageButtonUndo).isEnabled());
        // The hint alone raises the seeded attempted count by one, as the first digit does in
        // finish.
        assertEquals(5, TestData.readDay(folder.getRoot(), LEVEL, date).get("attempted").getAsInt());
    }

    // Job 8: one wrong cell is counted, and the check button spends a hint to mark it.
    @Test
    public void checkErrors() throws Exception {
        open();
        tap(0, 0);
        // 1 at (0,0) is the wrong digit and 9 at (0,1) is right, as the error list "[0]" below
        // shows.
        press(1);
        tap(0, 1);
        press(9);
        click(R.id.GameActivityLayoutCheckErrors);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogCheckErrors && dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_check_errors_count, 1),
                ((TextView) dialog.findViewById(R.id.DialogCheckErrorsTextViewMessage)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.DialogCheckErrorsButtonCheck).getVisibility());
        // The check button spends one hint (3 to 2) and marks cell 0 on the grid.
        dialogClick(R.id.DialogCheckErrorsButtonCheck);
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.ic_hint_2, hintIcon());
        assertEquals("[0]", String.valueOf(errorsOnGrid()));
    }

    /**
     * Reads the grid's private errorsPositions; its String.valueOf text is compared with
     * "[index]".
     */
    private Object errorsOnGrid() throws Exception {
        Field f = GameGridView.class.getDeclaredField("errorsPositions");
        f.setAccessible(true);
        return f.get(activity.findViewById(R.id.GameActivityGameGridView));
    }

    // Job 9: restart, after asking, clears the grid, the hints and the day's status.
    @Test
    public void restart() throws Exception {
        open();
        tap(0, 0);
        press(8);
        useHint();
        // After a digit and a hint, a pause and resume leave the day marked as started.
        controller.pause().resume();
        assertEquals(UserData.DAILY_STATUS_STARTED, dailyStatus());
        click(R.id.GameActivityImageButtonRestart);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogRestart);
        dialogClick(R.id.DialogRestartButtonRestart);
        // Confirming restart closes the dialog, empties the grid, restores three hints, clears
        // undo and resets the day's status to 0.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, filledCells());
        assertEquals(R.drawable.ic_hint_3, hintIcon());
        assertFalse(activity.findViewById(R.id.GameActivityImageButtonUndo).isEnabled());
        assertFalse(digit(8).isEnabled());
        assertEquals(0, dailyStatus());
        tap(0, 0);
        // The restarted cell has no digits, so no digit shows as selected.
        assertEquals("", selectedDigits());
    }

    // With no hints left the rewarded ad grants one; once used up it must load before it pays again.
    @Test
    public void hintFromRewardedAd() throws Exception {
        open();
        // Three confirmed hints use up the count, so the icon shows 0.
        for (int i = 0; i < 3; i++) useHint();
        assertEquals(R.drawable.ic_hint_0, hintIcon());
        Dialog last = ShadowDialog.getLatestDialog();
        click(R.id.GameActivityImageButtonHint);
        // With no hints left the click opens no new dialog; the rewarded ad adds one hint instead.
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals(R.drawable.ic_hint_1, hintIcon());
        useHint();
        assertEquals(4, filledCells());
        // Clicking again right after the ad was used leaves the icon at 0, and a further click
        // adds one again.
        click(R.id.GameActivityImageButtonHint);
        assertEquals(R.drawable.ic_hint_0, hintIcon());
        click(R.id.GameActivityImageButtonHint);
        assertEquals(R.drawable.ic_hint_1, hintIcon());
    }

    // With no hints left, checking errors is paid by the rewarded ad and spends no hint.
    @Test
    public void checkErrorsFromRewardedAd() throws Exception {
        open();
        for (int i = 0; i < 3; i++) useHint();
        int cell = 0;
        while (activity.game.getValueString(cell / 9, cell % 9) != null) cell++;
        tap(cell / 9, cell % 9);
        // Enters a digit that cannot be right: 2 when the solution digit is 1, otherwise 1.
        press(TestData.SOLUTION.charAt(cell) == '1' ? 2 : 1);
        click(R.id.GameActivityLayoutCheckErrors);
        dialogClick(R.id.DialogCheckErrorsButtonCheck);
        // The hint count stays at 0, yet the wrong cell is still marked.
        assertEquals(R.drawable.ic_hint_0, hintIcon());
        assertEquals("[" + cell + "]", String.valueOf(errorsOnGrid()));
    }

    @Test
    public void checkErrorsWithNone() throws Exception {
        open();
        click(R.id.GameActivityLayoutCheckErrors);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_check_errors_none),
                ((TextView) dialog.findViewById(R.id.DialogCheckErrorsTextViewMessage)).getText().toString());
        // With no errors the check button is gone and no hint is spent.
        assertEquals(View.GONE, dialog.findViewById(R.id.DialogCheckErrorsButtonCheck).getVisibility());
        assertEquals(R.drawable.ic_hint_3, hintIcon());
    }

    // A cage only partly selected gives no sum.
    @Test
    public void sumHiddenForPartlySelectedCage() throws Exception {
        open();
        // The drag covers all of cage 1 but only (1,1) of cage 2, so no sum is shown.
        drag(new int[]{0, 0}, new int[]{0, 1}, new int[]{1, 0}, new int[]{1, 1});
        assertEquals("", text(R.id.GameActivityTextViewSum));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.GameActivityTextViewSumTitle).getVisibility());
    }

    // The settings opened from the game hide the clock when the game comes back.
    @Test
    public void timerSettingHidesClock() throws Exception {
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.GameActivityTextViewTime).getVisibility());
        click(R.id.GameActivityImageButtonSettings);
        // Robolectric records the intent without starting the activity, so the test builds
        // SettingsActivity from it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        controller.pause();
        ActivityController<SettingsActivity> settingsController =
                Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        built.add(settingsController);
        SettingsActivity settings = settingsController.get();
        ((Switch) settings.findViewById(R.id.SettingsActivitySwitchTimer)).performClick();
        settings.finish();
        // On resume the game reads the setting again and hides the clock.
        controller.resume();
        idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.GameActivityTextViewTime).getVisibility());
    }

    // A game left and opened again comes back with its digits, notes and hints.
    @Test
    public void restoredOnReopening() throws Exception {
        open();
        tap(0, 0);
        press(8);
        tap(4, 4);
        press(3);
        press(5);
        useHint();
        // Destroying the activity and building a new one from the same extras shows what the game
        // saved.
        controller.pause().stop().destroy();
        GameActivity first = activity;
        open();
        assertNotSame(first, activity);
        assertEquals(R.drawable.ic_hint_2, hintIcon());
        // Restored cells are (0,0), (4,4) and the hint cell.
        assertEquals(3, filledCells());
        Thread.sleep(100);
        idle();
        assertFalse("00:00".equals(text(R.id.GameActivityTextViewTime)));
        tap(0, 0);
        assertEquals("8", selectedDigits());
        tap(4, 4);
        assertEquals("35", selectedDigits());

        // Undone to the start and left, the game is stored empty and the day untouched.
        while (activity.findViewById(R.id.GameActivityImageButtonUndo).isEnabled())
            click(R.id.GameActivityImageButtonUndo);
        controller.pause().stop().destroy();
        open();
        assertEquals(0, filledCells());
        assertFalse(activity.findViewById(R.id.GameActivityImageButtonUndo).isEnabled());
        // A game undone to its start leaves the day's status at 0.
        assertEquals(0, dailyStatus());
    }

    // Without multiple selection a drag selects only the first cell.
    @Test
    public void dragWithoutMultipleSelection() throws Exception {
        // The setting is stored before the activity is built, so the activity reads it when it
        // starts.
        UserData.setMultipleSelectionState(RuntimeEnvironment.getApplication(), false);
        open();
        drag(new int[]{0, 0}, new int[]{0, 1});
        press(5);
        assertEquals("5", activity.game.getValueString(0, 0));
        assertNull(activity.game.getValueString(0, 1));
    }

    // With ads removed no interstitial opens at the end.
    @Test
    public void finishWithoutAds() throws Exception {
        UserData.setNoAds(RuntimeEnvironment.getApplication());
        open();
        // All 81 cells are filled without waiting, since this test checks no time.
        for (int i = 0; i < 81; i++) {
            tap(i / 9, i % 9);
            press(TestData.SOLUTION.charAt(i) - '0');
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogPuzzleDone);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
