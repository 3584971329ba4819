// Stand-in for LocalizationActivity (com.akexorcist localization library): an AppCompatActivity
// that keeps the language the user chose and shows itself in it.
package com.akexorcist.localizationactivity.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * The chosen locale is kept in SharedPreferences and put into the base context's configuration
 * (locale and layout direction) as each activity is attached. Until a language is chosen the
 * device's locale stands and the base context is left as it is.
 */
public class LocalizationActivity extends AppCompatActivity {

    private static final String PREFERENCES = "localization_activity";
    private static final String KEY_LOCALE = "locale";

    /** The locale this activity was created with. */
    private Locale createdLocale;

    @Override
    protected void attachBaseContext(Context newBase) {
        Locale saved = getSavedLocale(newBase);
        if (saved == null) {
            createdLocale = getLocale(newBase.getResources().getConfiguration());
            super.attachBaseContext(newBase);
        } else {
            createdLocale = saved;
            Configuration config = new Configuration(newBase.getResources().getConfiguration());
            config.setLocale(saved);
            config.setLayoutDirection(saved);
            super.attachBaseContext(newBase.createConfigurationContext(config));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another activity may have changed the language while this one was in the background.
        Locale saved = getSavedLocale(this);
        if (saved != null && !isSameLocale(saved, createdLocale)) {
            recreate();
        }
    }

    /**
     * Same as setLanguage(new Locale(language)), e.g. "en" or "ar".
     */
    public void setLanguage(String language) {
        setLanguage(new Locale(language));
    }

    /**
     * Keeps the locale and recreates the activity in it. Nothing happens when the locale is
     * already the one in force.
     */
    public void setLanguage(Locale locale) {
        if (isSameLocale(locale, createdLocale)) {
            return;
        }
        getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY_LOCALE, locale.toLanguageTag())
                .apply();
        recreate();
    }

    private static Locale getSavedLocale(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String tag = sp.getString(KEY_LOCALE, null);
        return tag == null ? null : Locale.forLanguageTag(tag);
    }

    private static Locale getLocale(Configuration config) {
        return config.getLocales().isEmpty() ? Locale.getDefault() : config.getLocales().get(0);
    }

    /**
     * The same language, and the same country unless the wanted locale names none: "en" is
     * already in force on an "en_US" device.
     */
    private static boolean isSameLocale(Locale wanted, Locale current) {
        if (current == null || !wanted.getLanguage().equals(current.getLanguage())) {
            return false;
        }
        return wanted.getCountry().isEmpty() || wanted.getCountry().equals(current.getCountry());
    }
}
