/*
 * Robolectric tests run UserData against the preference file it writes and read the raw JSON
 * values to check their layout. Daily status arrays are indexed by the number of days since local
 * midnight on 1 March 2020. Their length is the day count up to now, rounded up, so today's index
 * always falls inside the array.
 */
package com.quarenex.sudokukiller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UserDataTest {

    private Context context;
    private SharedPreferences sp;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The file name must match UserData's, or the raw reads would find no keys.
        sp = context.getSharedPreferences("user_db_killer_sudoku_quarenex", Context.MODE_PRIVATE);
    }

    /** Days since 1 March 2020 local midnight, as UserData counts them. */
    private static float daysFromStart(long time) {
        // clear() removes the current time's fields, including milliseconds, so the start is
        // exactly midnight; month 2 is March because Calendar months count from 0.
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(2020, 2, 1, 0, 0, 0);
        // Returns fractional days, for example 10.5 at noon on 11 March 2020.
        return (time - start.getTime().getTime()) / (24 * 60 * 60 * 1000f);
    }

    /**
     * Noon keeps a one-hour daylight-saving shift from moving the index: 10.5 ± 0.04 still
     * truncates to 10.
     */
    private static Date noonOfDay(int index) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2020, Calendar.MARCH, 1 + index, 12, 0, 0);
        return c.getTime();
    }

    private int[] stored(String key) {
        // Gson returns null for the "" default, so a key that is absent gives null rather than an
        // empty array.
        return new Gson().fromJson(sp.getString(key, ""), int[].class);
    }

    @Test
    public void setDailyStatusSizesArrayToToday() {
        // Rounded up: at 700.3 days the length is 701, so today's index 700 is valid.
        int todayLength = (int) Math.ceil(daysFromStart(System.currentTimeMillis()));
        UserData.setPuzzlesDailyStatus(context, 0, noonOfDay(10), UserData.DAILY_STATUS_DONE);
        int[] a = stored("puzzles_daily_status0");
        assertEquals(todayLength, a.length);
        // DAILY_STATUS_DONE is stored as 2, and the days on either side stay 0.
        assertEquals(2, a[10]);
        assertEquals(0, a[9]);
        assertEquals(0, a[11]);

        // Today itself lands inside the array.
        Date now = new Date();
        // Truncated, so this is the last index of an array sized by rounding up.
        int todayIndex = (int) daysFromStart(now.getTime());
        UserData.setPuzzlesDailyStatus(context, 0, now, UserData.DAILY_STATUS_STARTED);
        // DAILY_STATUS_STARTED is stored as 1.
        assertEquals(1, stored("puzzles_daily_status0")[todayIndex]);
        // Each level has its own key, so level 1 is untouched.
        assertNull(sp.getString("puzzles_daily_status1", null));
    }

    @Test
    public void setDailyStatusResizesArrayKeepingEntries() {
        // An array shorter than today is grown: the three stored entries are kept, days 3 and 4
        // are 0, day 5 becomes 2 and day 6 is 0.
        sp.edit().putString("puzzles_daily_status1", "[1,2,1]").commit();
        UserData.setPuzzlesDailyStatus(context, 1, noonOfDay(5), UserData.DAILY_STATUS_DONE);
        int[] a = stored("puzzles_daily_status1");
        assertEquals((int) Math.ceil(daysFromStart(System.currentTimeMillis())), a.length);
        assertArrayEquals(new int[]{1, 2, 1, 0, 0, 2, 0}, java.util.Arrays.copyOf(a, 7));

        // Setting 0 resets a day.
        UserData.setPuzzlesDailyStatus(context, 1, noonOfDay(1), 0);
        assertEquals(0, stored("puzzles_daily_status1")[1]);

        // An array longer than today, after the clock went back, is cut to today.
        sp.edit().putString("puzzles_daily_status1", new Gson().toJson(new int[a.length + 3])).commit();
        UserData.setPuzzlesDailyStatus(context, 1, noonOfDay(5), UserData.DAILY_STATUS_DONE);
        // Three extra days are trimmed, giving the same length as before; this assumes midnight
        // does not pass during the test.
        assertEquals(a.length, stored("puzzles_daily_status1").length);
    }

    @Test
    public void getDailyStatusSizesToCallerCount() {
        // With nothing stored, the caller gets 7 zeros and nothing is written.
        assertArrayEquals(new int[7], UserData.getPuzzlesDailyStatus(context, 2, 7));
        assertNull(sp.getString("puzzles_daily_status2", null));

        sp.edit().putString("puzzles_daily_status2", "[1,2]").commit();
        // A short stored array is padded with zeros to the caller's count, and the padded array is
        // written back.
        assertArrayEquals(new int[]{1, 2, 0, 0, 0}, UserData.getPuzzlesDailyStatus(context, 2, 5));
        assertArrayEquals(new int[]{1, 2, 0, 0, 0}, stored("puzzles_daily_status2"));
        // A caller counting fewer days, such as a screen left open past midnight, gets them cut.
        assertArrayEquals(new int[]{1, 2, 0}, UserData.getPuzzlesDailyStatus(context, 2, 3));
    }

    @Test
    public void saveAndLoadGame() {
        // Nothing has been saved yet, so loading gives a game with no moves.
        Puzzle puzzle = new Puzzle(TestData.PUZZLE);
        assertTrue(UserData.loadGame(context, puzzle).isNoMoves());

        Game game = new Game(puzzle);
        game.setValue(0, 0, 8, false);
        game.setValue(0, 1, 9, false);
        game.setValue(0, 1, 3, false);
        game.setTime(77);
        game.hint();
        UserData.saveGame(context, game);

        // Loaded into a new Puzzle built from the same string, so the moves are restored from
        // storage alone.
        Game loaded = UserData.loadGame(context, new Puzzle(TestData.PUZZLE));
        assertEquals("8", loaded.getValueString(0, 0));
        assertEquals("93", loaded.getValueString(0, 1));
        assertFalse(loaded.isRegularMode(0, 1));
        assertEquals(77, loaded.getTime());
        assertEquals(2, loaded.getHintNum());
        loaded.undo(); // the hint
        // Undo history is saved too: undoing the hint and then the 3 leaves the single 9.
        loaded.undo();
        assertEquals("9", loaded.getValueString(0, 1));

        // A game with no moves replaces the saved one with a fresh game.
        game.reset();
        UserData.saveGame(context, game);
        Game fresh = UserData.loadGame(context, puzzle);
        assertNull(fresh.getValueString(0, 0));
        // A fresh game reports time -1 and has no value in the cell.
        assertEquals(-1, fresh.getTime());
    }

    @Test
    public void addPuzzleDailyDoneCountsPerLevel() {
        UserData.addPuzzleDailyDone(context, 1);
        UserData.addPuzzleDailyDone(context, 1);
        UserData.addPuzzleDailyDone(context, 4);
        // Counts are kept per level index; levels that were never counted read 0.
        assertArrayEquals(new int[]{0, 2, 0, 0, 1}, stored("puzzles_daily_done"));
    }

    @Test
    public void sessionsAndRating() {
        assertEquals(0, UserData.getSessionNumber(context));
        UserData.addSession(context);
        UserData.addSession(context);
        assertEquals(2, UserData.getSessionNumber(context));
        // Records the current count, 2, which later sessions do not change.
        UserData.setLastRatingSession(context);
        UserData.addSession(context);
        assertEquals(3, UserData.getSessionNumber(context));
        assertEquals(2, UserData.getLastRatingSession(context));

        assertFalse(UserData.isUserRated(context));
        UserData.setUserRated(context);
        assertTrue(UserData.isUserRated(context));
    }
}
