/*
 * Stores the player's progress and settings in one private SharedPreferences file, and reports
 * daily-puzzle results to Firestore. Saved games and daily-status arrays are stored as Gson JSON
 * strings. Their keys are a prefix plus an id or package index. Flags and counters are stored as
 * plain booleans and ints. Each method opens the preferences file itself and writes with apply(),
 * so the class keeps no in-memory state and needs no call order. The Firestore methods update
 * per-day fields inside one document per month, in one collection per level tag.
 */
package com.quarenex.sudokukiller;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;

public class UserData {

    /**
     * Name of the preferences file every method below opens; changing it leaves all previously
     * stored data unreachable.
     */
    private static final String USER_DB = "user_db_killer_sudoku_quarenex";
    private static final String PUZZLES_DAILY_DONE = "puzzles_daily_done";
    /**
     * Key prefix followed by a package index; the value is a JSON int array holding one status per
     * day since a fixed start day.
     */
    private static final String PUZZLES_DAILY_STATUS = "puzzles_daily_status";
    private static final String LAST_LEVEL = "last_level";
    private static final String NIGHT_MODE = "night_mode";
    private static final String TIMER = "timer";
    private static final String MULTIPLE_SELECTION = "multiple_selection";
    private static final String USER_RATED = "user_rated";
    private static final String LAST_RATING_SESSION = "last_rating_session";
    private static final String NO_ADS = "no_ads";
    private static final String SESSION_NUMBER = "session_number";
    private static final String SOUND = "sound";
    /**
     * Key prefix followed by a game or puzzle id, so saveGame and loadGame must produce the same
     * id for one puzzle.
     */
    private static final String GAME = "game";

    // DB Daily
    private static final String DB_DAILY_TIME_AVERAGE = "averageTime";
    /**
     * Field names inside each day's nested map of a monthly Firestore document; addDailyDoneDB
     * reads that map back through DayData.
     */
    private static final String DB_DAILY_DONE = "done";
    private static final String DB_DAILY_ATTEMPTED = "attempted";
    private static final String DB_DAILY_WITHOUT_HINT = "withoutHints";

    // UserData
    private static final int LAST_LEVEL_DEFAULT = 0;
    /**
     * Values stored in the daily status arrays; 0, the default of a fresh int array, means the day
     * has no status.
     */
    static final int DAILY_STATUS_STARTED = 1;
    static final int DAILY_STATUS_DONE = 2;

    /**
     * A game with no moves is stored as JSON null rather than removed, which makes loadGame fall
     * back to a fresh Game.
     */
    static void saveGame(Context context, Game game) {
        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        if (game.isNoMoves()) {
            edit.putString(GAME + game.getId(), new Gson().toJson(null)).apply();
        } else {
            edit.putString(GAME + game.getId(), new Gson().toJson(game)).apply();
        }
    }

    /**
     * Gson yields null both for a missing entry and for the null written by saveGame, and either
     * case starts a new Game from the puzzle.
     */
    static Game loadGame(Context context, Puzzle puzzle) {
        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
        String name = GAME + puzzle.getId();
        String gameString = sp.getString(name, "");
        Game game = new Gson().fromJson(gameString, Game.class);
        if (game == null) {
            return new Game(puzzle);
        } else
            return game;
    }

    /**
     * Index n of the package's status array is the n-th day after a fixed start day.
     */
    static void setPuzzlesDailyStatus(Context context, int packageIndex, Date date, int status) {
        Calendar startDate = Calendar.getInstance();
        startDate.clear();
        startDate.set(2020, 2, 1, 0, 0, 0);
        // The elapsed time is rounded up so the current partial day gets a slot: 10.3 days after
        // the start gives length 11, indices 0 to 10.
        int todayDaysFromStart = (int) Math.ceil(((Calendar.getInstance().getTime().getTime() - startDate.getTime().getTime()) / (24 * 60 * 60 * 1000f)));
        // The given date's offset is truncated instead, so 10.3 days after the start maps to index
        // 10, today's slot in the example above.
        int dateDaysFromStart = (int) ((date.getTime() - startDate.getTime().getTime()) / (24 * 60 * 60 * 1000f));

        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
        Gson gson = new Gson();

        String puzzlesStr = sp.getString(PUZZLES_DAILY_STATUS + packageIndex, "");
        int[] puzzles = gson.fromJson(puzzlesStr, int[].class);

        // The array is resized to cover every day up to today. Existing entries keep their
        // indices, new days start at 0, and days past today are dropped.
        if (puzzles == null)
            puzzles = new int[todayDaysFromStart];
        else if (puzzles.length != todayDaysFromStart) {
            int[] temp = new int[todayDaysFromStart];
            System.arraycopy(puzzles, 0, temp, 0, Math.min(puzzles.length, temp.length));
            puzzles = temp;
        }

        // The write stays inside the array only while dateDaysFromStart is from 0 up to
        // todayDaysFromStart minus 1.
        puzzles[dateDaysFromStart] = status;

        SharedPreferences.Editor edit = sp.edit();
        String str = gson.toJson(puzzles);
        // The whole resized array is written back, so the padding for new days is saved along with
        // the status.
        edit.putString(PUZZLES_DAILY_STATUS + packageIndex, str).apply();

    }

    /**
     * The length comes from the caller rather than from today's date. A missing entry gives an
     * all-zero array that is not saved. A stored array of another length is copied into the new
     * size and saved back, which drops any days beyond the new length.
     */
    static int[] getPuzzlesDailyStatus(Context context, int packageIndex, int daysFromStart) {
        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);

        String puzzlesStr = sp.getString(PUZZLES_DAILY_STATUS + packageIndex, "");
        int[] puzzles = new Gson().fromJson(puzzlesStr, int[].class);

        if (puzzles == null)
            puzzles = new int[daysFromStart];
        else if (puzzles.length != daysFromStart) {
            int[] temp = new int[daysFromStart];
            System.arraycopy(puzzles, 0, temp, 0, Math.min(puzzles.length, temp.length));
            puzzles = temp;
            sp.edit().putString(PUZZLES_DAILY_STATUS + packageIndex, new Gson().toJson(puzzles)).apply();
        }

        return puzzles;
    }

    /**
     * One array shared by all packages, sized to the number of levels on first use; packageIndex
     * must be below that size.
     */
    static void addPuzzleDailyDone(Context context, int packageIndex) {
        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
        Gson gson = new Gson();

        String puzzlesStr = sp.getString(PUZZLES_DAILY_DONE, "");
        int[] puzzles = gson.fromJson(puzzlesStr, int[].class);

        if (puzzles == null)
            puzzles = new int[Level.Levels.length];

        puzzles[packageIndex]++;

        sp.edit().putString(PUZZLES_DAILY_DONE, gson.toJson(puzzles)).apply();

    }

    /**
     * Falls back to level index 0 until setLastLevel has run.
     */
    static int getLastLevel(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
        return sp.getInt(LAST_LEVEL, LAST_LEVEL_DEFAULT);
    }

    static void setLastLevel(Context context, int lastLevel) {
        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
        sp.edit().putInt(LAST_LEVEL, lastLevel).apply();
    }

    static void setSoundState(Context context, boolean enabled) {
        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SOUND, enabled).apply();
    }

    /**
     * Sound, timer and multiple selection default to on until set; night mode, no-ads and rated
     * default to off.
     */
    static boolean isSoundEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
        return sp.getBoolean(SOUND, true);
    }

    static void setNightModeState(Context context, boolean enabled) {
        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
        sp.edit().putBoolean(NIGHT_MODE, enabled).apply();
    }

    static boolean isNightMode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
        return sp.getBoolean(NIGHT_MODE, false);
    }

    static void setTimerState(Context context, boolean enabled) {
        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
        sp.edit().putBoolean(TIMER, enabled).apply();
    }

    static boolean isTimerEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
        return sp.getBoolean(TIMER, true);
    }

    static void setMultipleSelectionState(Context context, boolean enabled) {
        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
        sp.edit().putBoolean(MULTIPLE_SELECTION, enabled).apply();
    }

    static boolean isMultipleSelectionEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
        return sp.getBoolean(MULTIPLE_SELECTION, true);
    }

    static void setNoAds(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
        sp.edit().putBoolean(NO_ADS, true).apply();
    }

    static boolean isNoAds(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
        return sp.getBoolean(NO_ADS, false);
    }

    static int getSessionNumber(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
        return sp.getInt(SESSION_NUMBER, 0);
    }

    static void addSession(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
        // Read-modify-write of the counter; starting from 0, the first call stores 1.
        sp.edit().putInt(SESSION_NUMBER, sp.getInt(SESSION_NUMBER, 0) + 1).apply();
    }

    static boolean isUserRated(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
        return sp.getBoolean(USER_RATED, false);
    }

    static void setUserRated(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
        sp.edit().putBoolean(USER_RATED, true).apply();
    }

    static int getLastRatingSession(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
        return sp.getInt(LAST_RATING_SESSION, 0);
    }

    static void setLastRatingSession(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_DB, Context.MODE_PRIVATE);
        // Copies the counter maintained by addSession rather than taking a value from the caller.
        sp.edit().putInt(LAST_RATING_SESSION, sp.getInt(SESSION_NUMBER, 0)).apply();
    }

    /**
     * The document id is the date's two-digit year and month. The field path uses dot notation to
     * reach the day's nested attempted counter. FieldValue.increment is applied on the server, and
     * update only changes an existing document.
     */
    static void addDailyAttemptedDB(int levelIndex, Date date) {
        String document = Util.getYYMMString(date);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference mMonthDocumentRef = db.collection("daily_" + Level.LEVELS_TAGS[levelIndex]).document(document);
        mMonthDocumentRef.update(Util.getDayInMonth(date) + "." + DB_DAILY_ATTEMPTED, FieldValue.increment(1));
    }

    static void addDailyDoneDB(int levelIndex, final Date date, final boolean withoutHints, final int time) {
        String document = Util.getYYMMString(date);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        final DocumentReference mMonthDocumentRef = db.collection("daily_" + Level.LEVELS_TAGS[levelIndex]).document(document);
        // A non-positive time skips everything, including the done count.
        if (time > 0) {
            // The document is read first because the new average depends on the stored average and
            // done count.
            mMonthDocumentRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    DayData dayData = documentSnapshot.get(String.valueOf(Util.getDayInMonth(date)), DayData.class);
                    // When the day's map is absent, nothing is written.
                    if (dayData != null) {
                        // Running mean with integer division: average 300 over 4 solves plus a
                        // time of 400 gives (1200 + 400) / 5 = 320.
                        int newAverage = (dayData.getAverageTime() * dayData.getDone() + time) / (dayData.getDone() + 1);
                        mMonthDocumentRef.update(Util.getDayInMonth(date) + "." + DB_DAILY_TIME_AVERAGE, newAverage);
                        // The average is written as a value computed from the read, while done and
                        // withoutHints use server-side increments, in separate updates.
                        mMonthDocumentRef.update(Util.getDayInMonth(date) + "." + DB_DAILY_DONE, FieldValue.increment(1));
                        if (withoutHints)
                            mMonthDocumentRef.update(Util.getDayInMonth(date) + "." + DB_DAILY_WITHOUT_HINT, FieldValue.increment(1));
                    }
                }
            });
        }

    }

}
