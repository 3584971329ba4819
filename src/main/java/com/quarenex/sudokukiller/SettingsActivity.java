/*
 * Runs the settings screen: it loads stored preferences from UserData into switches, writes each
 * toggle straight back, and handles three tappable rows that open the language dialog, start the
 * remove-ads purchase, or open the how-to-play link. onCreate's order matters: the billing
 * processor exists before any row can be tapped, init binds the views that setSound then
 * configures, and the dialog is built for the language row to show. The isSound field is shared
 * state, refreshed by setSound and read by every row listener to decide whether to play a click.
 */
package com.quarenex.sudokukiller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class SettingsActivity extends LocalizationActivity implements BillingProcessor.IBillingHandler {
    /**
     * Cached copy of the sound preference, refreshed only in setSound; the row touch listeners
     * read it instead of querying UserData on every tap.
     */
    private boolean isSound;
    private Typeface tf;
    private ImageButton buttonClose;
    private Switch switchSound, switchTimer, switchMultipleSelection, switchNightMode;
    private LinearLayout layoutHowToPlay, layoutRemoveAds, layoutLanguage;
    private BillingProcessor bp;
    /**
     * Product id both passed to the purchase call and compared against in onProductPurchased, so
     * the two must stay the same string.
     */
    private final String SKU_REMOVE_ADS="remove_ads";
    private DialogLanguage dialogLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setFullScreen(this);
        setContentView(R.layout.activity_settings);
        // The result is set to OK up front, so it holds whichever way the screen is left, whether
        // by the close button or by back.
        setResult(Activity.RESULT_OK);
        tf = Util.getMainTypeface(this);
        // The activity itself is the billing handler, so purchase outcomes come back through the
        // IBillingHandler callbacks below.
        bp = new BillingProcessor(this, getResources().getString(R.string.license_key), this);
        bp.initialize();
        init();
        initLanguageDialog();
        setSound();
    }

    private void init(){
        buttonClose = findViewById(R.id.SettingsActivityImageButtonClose);
        TextView textViewTitle = findViewById(R.id.SettingsActivityTextViewTitle);
        TextView textViewSound = findViewById(R.id.SettingsActivityTextViewSound);
        TextView textViewNightMode = findViewById(R.id.SettingsActivityTextViewNightMode);
        TextView textViewTimer = findViewById(R.id.SettingsActivityTextViewTimer);
        TextView textViewTimerDesc = findViewById(R.id.SettingsActivityTextViewTimerDesc);
        TextView textViewMultipleSelection = findViewById(R.id.SettingsActivityTextViewMultipleSelection);
        TextView textViewMultipleSelectionDesc = findViewById(R.id.SettingsActivityTextViewMultipleSelectionDesc);
        TextView textViewHowToPlay = findViewById(R.id.SettingsActivityTextViewHowToPlay);
        TextView textViewRemoveAds = findViewById(R.id.SettingsActivityTextViewRemoveAds);
        TextView textViewLanguage = findViewById(R.id.SettingsActivityTextViewLanguage);

        switchSound = findViewById(R.id.SettingsActivitySwitchSound);
        switchNightMode = findViewById(R.id.SettingsActivitySwitchNightMode);
        switchTimer = findViewById(R.id.SettingsActivitySwitchTimer);
        switchMultipleSelection = findViewById(R.id.SettingsActivitySwitchMultipleSelection);
        layoutHowToPlay = findViewById(R.id.SettingsActivityLayoutHowToPlay);
        layoutRemoveAds = findViewById(R.id.SettingsActivityLayoutRemoveAds);
        layoutLanguage = findViewById(R.id.SettingsActivityLayoutLanguage);

        textViewTitle.setTypeface(tf);
        textViewSound.setTypeface(tf);
        textViewTimer.setTypeface(tf);
        textViewTimerDesc.setTypeface(tf);
        textViewMultipleSelection.setTypeface(tf);
        textViewMultipleSelectionDesc.setTypeface(tf);
        textViewHowToPlay.setTypeface(tf);
        textViewRemoveAds.setTypeface(tf);
        textViewLanguage.setTypeface(tf);
        textViewNightMode.setTypeface(tf);

        // The switches are checked here, before initButtons attaches their listeners, so restoring
        // the saved state does not fire the listeners, write the values back, or change the night
        // mode.
        if (UserData.isSoundEnabled(getApplicationContext())){
            switchSound.setChecked(true);
        }
        if (UserData.isMultipleSelectionEnabled(getApplicationContext())){
            switchMultipleSelection.setChecked(true);
        }
        if (UserData.isTimerEnabled(getApplicationContext())){
            switchTimer.setChecked(true);
        }

        if (UserData.isNightMode(this)){
            switchNightMode.setChecked(true);
        }

        // Once the no-ads flag is stored, the purchase row stays hidden on every later visit.
        if (UserData.isNoAds(this)){
            layoutRemoveAds.setVisibility(View.GONE);
        }

        initButtons();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initButtons(){
        // Each row follows the same pattern: ACTION_DOWN dims the view to 0.7 alpha, and ACTION_UP
        // has no break, so it falls into ACTION_CANCEL and restores alpha 1 after acting.
        // Returning true consumes the DOWN, which is needed for the view to keep receiving the UP.
        layoutLanguage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        view.setAlpha(0.7f);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // The action fires only if the finger is lifted inside the row, so sliding
                        // off the row before release just undoes the dimming.
                        if (isPointInsideView(view, (int) motionEvent.getX(), (int) motionEvent.getY())) {
                            if (isSound) {
                                view.playSoundEffect(SoundEffectConstants.CLICK);
                            }
                            // The isShowing check keeps a second tap from reopening a dialog that
                            // is already open.
                            if (dialogLanguage != null && !dialogLanguage.isShowing()) {
                                dialogLanguage.show();
                            }
                        }
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        view.setAlpha(1f);
                        break;
                    }
                }
                return true;
            }
        });

        layoutRemoveAds.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        view.setAlpha(0.7f);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (isPointInsideView(view, (int) motionEvent.getX(), (int) motionEvent.getY())) {
                            if (isSound) {
                                view.playSoundEffect(SoundEffectConstants.CLICK);
                            }
                            // The purchase flow's activity result is handed to bp in
                            // onActivityResult, and success arrives in onProductPurchased.
                            bp.purchase(SettingsActivity.this, SKU_REMOVE_ADS);
                        }
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        view.setAlpha(1f);
                        break;
                    }
                }
                return true;
            }
        });

        layoutHowToPlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        view.setAlpha(0.7f);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (isPointInsideView(view, (int) motionEvent.getX(), (int) motionEvent.getY())) {
                            if (isSound) {
                                view.playSoundEffect(SoundEffectConstants.CLICK);
                            }
                            // The link text comes from a string resource and is opened with a
                            // generic ACTION_VIEW intent, so whatever app handles that URI shows
                            // the page.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.wiki_page_link)));
                            startActivity(intent);
                        }
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        view.setAlpha(1f);
                        break;
                    }
                }
                return true;
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsActivity.this.onBackPressed();
            }
        });

        switchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                // The preference is saved first because setSound reads isSound back from UserData
                // rather than from isOn.
                UserData.setSoundState(getApplicationContext(), isOn);
                setSound();
            }
        });

        switchTimer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                UserData.setTimerState(getApplicationContext(), isOn);
            }
        });

        switchMultipleSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                UserData.setMultipleSelectionState(getApplicationContext(), isOn);
            }
        });

        switchNightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                // Besides saving the setting, the mode is applied app-wide at once through
                // AppCompatDelegate; applyOverrideConfiguration below keeps that uiMode in this
                // activity's configuration.
                UserData.setNightModeState(getApplicationContext(), isOn);

                if (isOn){
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }
        });
    }

    /*
        Checks whether a touch point (relative to the view) still lies within the view's bounds,
        so that releasing outside the view does not trigger the action.
    */
    private boolean isPointInsideView(View view, int x, int y){
        // The rect is in parent coordinates while x and y are relative to the view, hence the
        // left/top offset. Example: left 100, top 50, size 200x80 gives rect (100,50,300,130); a
        // release at x=150, y=30 tests (250,80), which is inside, while x=-10 tests (90,80), which
        // is outside.
        Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return rect.contains(view.getLeft() + x, view.getTop() + y);
    }

    private void initLanguageDialog(){
        dialogLanguage = new DialogLanguage(this);
        // The chosen language goes to LocalizationActivity's setLanguage, which applies the new
        // locale to this activity.
        dialogLanguage.setOnLanguageChooseListener(new DialogLanguage.LanguageChoose() {
            @Override
            public void onLanguageChoose(String language) {
                setLanguage(language);
            }
        });
    }

    /**
     * The stored preference decides whether the switches, close button and rows play the system
     * click on their own; the rows also check isSound before playing their click explicitly.
     */
    private void setSound(){
        isSound = UserData.isSoundEnabled(this);

        if (isSound){
            switchSound.setSoundEffectsEnabled(true);
            switchTimer.setSoundEffectsEnabled(true);
            switchMultipleSelection.setSoundEffectsEnabled(true);

            buttonClose.setSoundEffectsEnabled(true);
            layoutHowToPlay.setSoundEffectsEnabled(true);
            layoutRemoveAds.setSoundEffectsEnabled(true);
            layoutLanguage.setSoundEffectsEnabled(true);
        } else {
            switchSound.setSoundEffectsEnabled(false);
            switchTimer.setSoundEffectsEnabled(false);
            switchMultipleSelection.setSoundEffectsEnabled(false);

            buttonClose.setSoundEffectsEnabled(false);
            layoutHowToPlay.setSoundEffectsEnabled(false);
            layoutRemoveAds.setSoundEffectsEnabled(false);
            layoutLanguage.setSoundEffectsEnabled(false);
        }
    }

    @Override
    public void onProductPurchased(@NonNull String productId, TransactionDetails details) {
        // Only the remove-ads product is handled; the flag is saved before the row is hidden so
        // the row stays gone when init runs again later.
        if (productId.equals(SKU_REMOVE_ADS)){
            UserData.setNoAds(getApplicationContext());
            layoutRemoveAds.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // bp consumes results that belong to its purchase flow and returns false for any others,
        // which go to the normal handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy before onCreate reached the billing setup; bp is
        // released before the superclass tears the activity down.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are set again each time the window regains focus, for example after
        // the language dialog or the purchase screen closes.
        if (hasFocus) {
            View decorView = getWindow().getDecorView();
            {
                int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

                // This snippet hides the system bars.
                int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                // Sticky immersive mode plus the hide flags keep the status and navigation bars
                // hidden, and the layout flags keep the content size stable when they briefly
                // reappear.
                uiOptions |= flags;

                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Every field of the override except uiMode is replaced with the base context's current
        // configuration, so only the night-mode part of the override survives; a null override is
        // passed on unchanged.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
