/*
 * Hosts the level carousel, the daily-puzzle pager and the daily calendar as fragments in one
 * frame layout, keeps the toolbar (back, calendar, settings, title) in step with whichever is
 * shown, and launches the game and settings screens. A level click from MainFragment leads to
 * replaceFragment, which puts a DailyFragment on the back stack; the calendar button swaps that
 * for a DailyCalendarFragment, and a chosen day pops back and moves the daily pager. Level and
 * daily-pager positions go into the saved bundle, and after onCreate has rebuilt the main
 * fragment, onRestoreInstanceState reopens the daily screen. Returning from settings or a game may
 * show an interstitial ad, and a rating dialog appears after enough sessions.
 */
package com.quarenex.sudokukiller;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends LocalizationActivity implements
        MainFragment.OnLevelClick, DailyFragment.DailyPuzzleClick, DailyCalendarFragment.OnDaySelected {

    // constants
    private final String CURR_LEVEL_INDEX = "curr_level_index";
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState.
     */
    private final String CURR_PACKAGE_INDEX = "curr_package_index";
    private final String CURR_FRAGMENT = "curr_fragment";
    private final String CURR_DAILY_POS = "curr_daily_pos";

    /**
     * Public argument keys shared with the fragments that receive them.
     */
    public final static String ARG_CURRENT_DATE = "arg_current_date";
    public final static String ARG_POSITION = "arg_position";
    public final static String ARG_POSITION_DAILY = "arg_position_daily";

    /**
     * Fragment tags; the switches in replaceFragment, initFragmentUI and onRestoreInstanceState
     * branch on these strings.
     */
    private final String FRAGMENT_MAIN = "fragment_main";
    private final String FRAGMENT_DAILY = "fragment_daily";
    private final String FRAGMENT_DAILY_CALENDAR = "fragment_daily_calendar";

    /**
     * Sentinel for "no position", used both as a pager position and as the fallback when a saved
     * bundle has no value.
     */
    private final int NONE = -1;

    // variables
    private String currFragment;

    /**
     * Cached from UserData by setSound on each resume; MainFragment reads it through isSound.
     */
    private boolean sound;

    /**
     * Level chosen in the carousel; it picks the daily title in initFragmentUI and is passed to
     * the calendar and game screens.
     */
    private int currLevelPos;
    private int currPackageIndex;
    /**
     * Daily-pager position to reapply when the daily screen is rebuilt after a restore; cleared to
     * NONE on every new level click so a fresh level opens at its default page.
     */
    private int currDailyPos = NONE;

    // views
    private ImageButton buttonSettings;
    private ImageButton buttonCalendar;
    private ImageButton buttonBack;
    private TextView textViewTitle;

    /**
     * Date captured when the daily screen was last created, handed on to the calendar so both
     * screens use the same day.
     */
    private Date currentDate;

    FirebaseAuth mAuth;

    Typeface tf;
    Gson gson;

    /**
     * Date of the daily puzzle last opened in the game; onResume uses it once to refresh the daily
     * pager and then clears it.
     */
    private Date currDailyDate;

    // ADS
    InterstitialAd interstitialAd;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // updates viewpager if needed
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_DAILY);

        // Only refreshed when the daily screen is on top and a daily game was started; resetting
        // the date to null means a later resume without a new game does nothing.
        if (fragment != null && fragment.isVisible()) {
            if (currDailyDate != null) {
                ((DailyFragment) fragment).updateViewPager(currDailyDate);
                currDailyDate = null;
            }
        }

        // Rereads the sound preference each time, since it may have changed in the settings
        // screen.
        setSound();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.setFullScreen(this);
        setContentView(R.layout.activity_main);

        // A restored activity keeps the tag of the screen that was visible, and
        // onRestoreInstanceState later acts on it; a fresh start always begins on the main screen.
        if (savedInstanceState != null) {
            currFragment = savedInstanceState.getString(CURR_FRAGMENT);
        } else {
            currFragment = FRAGMENT_MAIN;
        }

        mAuth = FirebaseAuth.getInstance();

        // The typeface is loaded before initUI, which applies it to the title.
        tf = Util.getMainTypeface(this);

        gson = new Gson();

        initAds();
        initUI();

        // Rebuilds the fragment stack on every create, including after a restore.
        initMainFragment();

        showRateDialog();
    }

    private void initUI() {
        buttonSettings = findViewById(R.id.MainActivityImageButtonSettings);
        buttonCalendar = findViewById(R.id.MainActivityImageButtonCalendar);
        buttonBack = findViewById(R.id.MainActivityImageButtonBack);
        textViewTitle = findViewById(R.id.MainActivityTextViewTitle);
        textViewTitle.setTypeface(tf);
        textViewTitle.setText(getString(R.string.app_name));
        textViewTitle.setAllCaps(true);
        textViewTitle.setTextColor(ContextCompat.getColor(this, R.color.onBackgroundIcon));

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                MainActivity.this.startActivityForResult(intent, Util.RC_SETTINGS);
            }
        });

        buttonCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.replaceFragment(FRAGMENT_DAILY_CALENDAR, NONE, true);
            }
        });
    }

    /**
     * Removes every fragment the manager still holds, such as ones restored from a saved state,
     * and then adds one new MainFragment under FRAGMENT_MAIN, so the main screen is always the
     * bottom of the stack.
     */
    private void initMainFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        for (Fragment f : fragments) {
            getSupportFragmentManager().beginTransaction().remove(f).commit();
        }

        MainFragment mainFragment = new MainFragment();

        getSupportFragmentManager().beginTransaction().add(R.id.MainActivityFrameLayout,
                mainFragment, FRAGMENT_MAIN).commit();
    }

    // position indicates the position in viewPager (levels or dailyPuzzles)
    private void replaceFragment(String fragmentName, int position, boolean instant) {
        // Only the daily and calendar screens are built here; any other name, including
        // FRAGMENT_MAIN, returns without touching the fragments or the toolbar.
        Fragment fragment = null;

        switch (fragmentName) {
            case FRAGMENT_DAILY:
                // The daily screen is anchored to the current moment each time it is opened.
                currentDate = Calendar.getInstance().getTime();

                fragment = DailyFragment.newInstance(position, currentDate);
                break;
            case FRAGMENT_DAILY_CALENDAR:
                fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_DAILY);

                // The calendar opens only on top of a visible daily screen and starts at that
                // pager's position; otherwise the click is ignored.
                if (fragment != null && fragment.isVisible()) {
                    fragment = DailyCalendarFragment.newInstance(((DailyFragment)
                            fragment).getViewPagerPosition(), currLevelPos, currentDate);
                } else {
                    return;
                }
                break;
            default:
                return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Animations apply only when instant is false; every caller in this class passes true.
        if (!instant) {
            if (fragmentName.equals(FRAGMENT_DAILY_CALENDAR)) {
                ft.setCustomAnimations(R.anim.fade_in_back, R.anim.fade_out, R.anim.fade_in_back, R.anim.fade_out);
            } else {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.fade_in, R.anim.fade_out);
            }
        }

        ft.replace(R.id.MainActivityFrameLayout, fragment, fragmentName);
        // Putting the transaction on the back stack lets the back button return to the previous
        // screen.
        ft.addToBackStack(null);
        ft.commit();

        // The toolbar is updated right after the commit; the calendar tag has no case there, so
        // the daily toolbar stays as it is.
        initFragmentUI(fragmentName);

        // After a restore, currDailyPos holds the saved pager position, which is reapplied to the
        // new daily fragment.
        if (fragmentName.equals(FRAGMENT_DAILY) && currDailyPos != NONE) {
            ((DailyFragment) fragment).setViewPagerPosition(currDailyPos);
        }
    }

    /**
     * Sets the toolbar for a screen: the main screen hides back and calendar and shows the app
     * name in caps, while the daily screen shows both buttons and the level title from
     * Level.Levels[currLevelPos].
     */
    private void initFragmentUI(String fragmentName) {
        switch (fragmentName) {
            case FRAGMENT_MAIN:
                buttonBack.setVisibility(View.GONE);
                textViewTitle.setText(getString(R.string.app_name));
                textViewTitle.setAllCaps(true);
                textViewTitle.setTextColor(ContextCompat.getColor(this, R.color.onBackgroundIcon));

                buttonCalendar.setVisibility(View.GONE);
                break;
            case FRAGMENT_DAILY:
                buttonBack.setImageResource(R.drawable.image_button_left);
                buttonBack.setVisibility(View.VISIBLE);
                buttonCalendar.setVisibility(View.VISIBLE);

                String title = Level.Levels[currLevelPos].getTitle(this);
                textViewTitle.setText(title);
                textViewTitle.setAllCaps(false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Offers an interstitial only when the settings screen or a daily game returns RESULT_OK.
        // RC_STATISTICS is accepted as well.
        if ((requestCode == Util.RC_SETTINGS
                || requestCode == Util.RC_GAME_ACTIVITY
                || requestCode == Util.RC_STATISTICS) && resultCode == RESULT_OK) {
            showInterstitialAd();
        }
    }

    /**
     * The superclass pops the back stack first; when the back button is hidden the main screen was
     * on top, so the activity finishes, and otherwise the main toolbar is restored once the main
     * fragment is visible again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (buttonBack.getVisibility() == View.GONE) {
            finish();
        } else {
            Fragment mainFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_MAIN);

            if (mainFragment != null && mainFragment.isVisible()) {
                initFragmentUI(FRAGMENT_MAIN);
            }
        }
    }

    /**
     * Immersive full-screen flags are set again whenever the window regains focus, so the bars
     * return to hidden after another window has had focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Records the chosen level, drops any remembered daily position and opens the daily screen at
     * levelPos.
     */
    @Override
    public void onLevelClick(int levelPos) {
        currLevelPos = levelPos;
        currDailyPos = NONE;
        replaceFragment(FRAGMENT_DAILY, levelPos, true);
    }

    // saves all variables
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(CURR_LEVEL_INDEX, currLevelPos);
        outState.putInt(CURR_PACKAGE_INDEX, currPackageIndex);

        // save the viewpager position
        Fragment f1 = this.getSupportFragmentManager().findFragmentByTag(FRAGMENT_DAILY);

        // Checks run from the daily screen to the calendar to the main screen, and the first
        // visible one is stored as the current screen.
        if (f1 != null && f1.isVisible()) {
            outState.putString(CURR_FRAGMENT, FRAGMENT_DAILY);
            outState.putInt(CURR_DAILY_POS, ((DailyFragment) f1).getViewPagerPosition());
            return;
        }

        Fragment f2 = this.getSupportFragmentManager().findFragmentByTag(FRAGMENT_DAILY_CALENDAR);

        if (f2 != null && f2.isVisible()) {
            outState.putString(CURR_FRAGMENT, FRAGMENT_DAILY_CALENDAR);
            outState.putInt(CURR_DAILY_POS, ((DailyFragment) f1).getViewPagerPosition());
            return;
        }

        Fragment f3 = this.getSupportFragmentManager().findFragmentByTag(FRAGMENT_MAIN);

        if (f3 != null && f3.isVisible()) {
            outState.putString(CURR_FRAGMENT, FRAGMENT_MAIN);
        }
    }

    // restores all variables
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A missing key becomes NONE; this runs after onCreate, so currFragment already holds the
        // restored tag.
        currLevelPos = savedInstanceState.getInt(CURR_LEVEL_INDEX, NONE);
        currPackageIndex = savedInstanceState.getInt(CURR_PACKAGE_INDEX, NONE);
        currDailyPos = savedInstanceState.getInt(CURR_DAILY_POS, NONE);

        // Both the daily and the calendar screen come back as the daily screen at the saved level;
        // currDailyPos then sets its pager in replaceFragment.
        if (currFragment != null && !currFragment.equals(FRAGMENT_MAIN)) {
            switch (currFragment) {
                case FRAGMENT_DAILY:
                case FRAGMENT_DAILY_CALENDAR:
                    replaceFragment(FRAGMENT_DAILY, currLevelPos, true);
                    break;
            }
        }
    }

    public boolean isSound() {
        return sound;
    }

    /**
     * Applies the stored sound preference to the back and settings buttons' click sounds.
     */
    public void setSound() {
        sound = UserData.isSoundEnabled(this);

        if (sound) {
            buttonBack.setSoundEffectsEnabled(true);
            buttonSettings.setSoundEffectsEnabled(true);
        } else {
            buttonBack.setSoundEffectsEnabled(false);
            buttonSettings.setSoundEffectsEnabled(false);
        }
    }

    // opens gameActivity with daily puzzle
    @Override
    public void onDailyPuzzleClick(String dailyPuzzleStr, Date date) {
        // Remembered so onResume can refresh the daily pager for this date after the game returns.
        currDailyDate = date;

        Intent intent = new Intent(this, GameActivity.class);
        // The puzzle and the date travel as JSON strings made by Gson, and the title is the
        // formatted date.
        intent.putExtra(Util.INTENT_PUZZLE, gson.toJson(new Puzzle(dailyPuzzleStr)));
        intent.putExtra(Util.INTENT_TITLE, Util.getDateString(date));
        intent.putExtra(Util.INTENT_LEVEL_INDEX, currLevelPos);
        intent.putExtra(Util.INTENT_DAILY_DATE, gson.toJson(date));
        startActivityForResult(intent, Util.RC_GAME_ACTIVITY);
    }

    // called when clicking on day in calendar
    @Override
    public void onDaySelected(int position) {
        // Pops the calendar off the back stack so the daily screen is shown, then moves its pager
        // to the chosen day.
        onBackPressed();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_DAILY);

        if (fragment != null && fragment.isVisible()) {
            ((DailyFragment) fragment).setViewPagerPosition(position);
        }
    }

    // Shows rate dialog
    private void showRateDialog() {

        // The dialog appears only for users who have not rated and only when at least 7 sessions
        // have passed since the last rating session; for example session 12 with last rating
        // session 5 gives 7 and shows it, while session 11 gives 6 and does not.
        if (!UserData.isUserRated(this)) {
            int currSessionNumber = UserData.getSessionNumber(this);
            int numberFromLastRatingSession = currSessionNumber - UserData.getLastRatingSession(this);

            if (numberFromLastRatingSession >= 7) {
                DialogRate dialogRate = new DialogRate(this);
                dialogRate.show();
            }
        }
    }

    // Apply Advertisements
    private void initAds() {
        // The ad unit id comes from a string resource, and loading starts at once so an ad may be
        // ready when the first settings or game screen returns.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ads_id));

        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * An ad is shown only when one has finished loading and the user has not turned ads off;
     * otherwise a new load is requested for the next chance.
     */
    private void showInterstitialAd() {
        if (interstitialAd.isLoaded() && !UserData.isNoAds(this)) {
            interstitialAd.show();
        } else {
            loadInterstitialAd();
        }
    }

    /**
     * Copies the base context's configuration into the override but keeps the override's uiMode,
     * so only the night-mode setting is taken from the override before the superclass applies it.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
