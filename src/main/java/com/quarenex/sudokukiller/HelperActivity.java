/*
 * Applies a locale and then hands control to MainActivity. The Locale is read as JSON from the
 * launching intent and passed to setLanguage. MainActivity is then started and this activity
 * finishes.
 */
package com.quarenex.sudokukiller;

import android.content.Intent;
import android.os.Bundle;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.gson.Gson;

import java.util.Locale;

public class HelperActivity extends LocalizationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper);
        Gson gson = new Gson();
        // The locale arrives as JSON in the INTENT_DEFAULT_LOCALE extra.
        Locale locale = gson.fromJson(getIntent().getStringExtra(Util.INTENT_DEFAULT_LOCALE), Locale.class);
        setLanguage(locale);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
