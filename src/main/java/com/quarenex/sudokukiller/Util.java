/*
 * Stateless helpers shared across screens: request codes, intent extra keys, window and font
 * setup, locale and night-mode lookups, and date and time formatting. Each date helper builds a
 * new SimpleDateFormat per call, using the default locale and time zone. The numeric helpers parse
 * the formatted digits back into ints. UserData uses getYYMMString and getDayInMonth to address
 * Firestore documents and fields.
 */
package com.quarenex.sudokukiller;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

    private static final String VARELA_ROUND_TYPEFACE_PATH = "fonts/VarelaRound-Regular.ttf";
    static final int RC_GAME_ACTIVITY = 997;
    static final int RC_STATISTICS = 998;
    static final int RC_SETTINGS = 999;

    static final String INTENT_DEFAULT_LOCALE = "default_locale";
    static final String INTENT_IS_DAILY = "is_daily";
    static final String INTENT_DAILY_DATE = "daily_date";
    static final String INTENT_TITLE = "title";
    static final String INTENT_PUZZLE = "puzzle";
    static final String INTENT_LEVEL_INDEX = "level_index";
    static final String INTENT_PACKAGE_INDEX = "package_index";

    static void setFullScreen(Activity activity) {
        // Sticky immersive mode brings the hidden navigation bar back on a swipe and hides it
        // again; the window flag hides the status bar.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static Typeface getMainTypeface(Context context) {
        AssetManager assets = context.getAssets();
        // Creates a new Typeface from assets on every call.
        return Typeface.createFromAsset(assets, VARELA_ROUND_TYPEFACE_PATH);
    }

    /**
     * Reads the system's current night mode from the configuration, unlike UserData.isNightMode,
     * which returns the stored preference.
     */
    static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    static Locale getCurrentLocale(Context context) {
        // From API 24 the configuration holds a locale list whose first entry is the primary
        // locale; older versions have a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    static String getDateString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
        return sdf.format(date);
    }

    static String getDateMonthYearString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/yy");
        return sdf.format(date);
    }

    static String getYYMMString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMM");
        return sdf.format(date);
    }

    static String getDDMMString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM");
        return sdf.format(date);
    }

    static int getDayInMonth(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        // Parsing drops the leading zero, giving 1 to 31.
        return Integer.parseInt(sdf.format(date));
    }

    static int getMonth(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        return Integer.parseInt(sdf.format(date));
    }

    static int getYear(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yy");
        // Only the two-digit year, 0 to 99.
        return Integer.parseInt(sdf.format(date));
    }

    /**
     * Turns seconds into minutes:seconds with the seconds zero-padded: 125 gives 2:05 and 130
     * gives 2:10. Minutes are not padded or wrapped into hours, so 3600 gives 60:00.
     */
    static String getTimeString(int time) {
        StringBuilder s = new StringBuilder();
        if (time % 60 > 9) {
            s.append(time / 60);
            s.append(":");
            s.append(time % 60);
        } else {
            s.append(time / 60);
            s.append(":");
            s.append(0);
            s.append(time % 60);
        }
        return s.toString();
    }

}
