package com.quarenex.sudokukiller;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import java.util.Locale;

/**
 * SplashActivity
 * <p>
 * Activity which is first seen while the application starts.
 * Responsible to determine if the user should see the helper page or the home page,
 * by counting app sessions with UserData.addSession() and UserData.getSessionNumber().
 * <p>
 * It also:
 * - Applies the night mode setting.
 * - Signs in to firebase anonymously if there is no current user.
 */
public class SplashActivity extends AppCompatActivity {
    Locale defaultLocale;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (UserData.isNightMode(this)){ //apply app settings
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        // The session is counted before it is read below, so the very first launch reads 1 and
        // opens the helper.
        UserData.addSession(this);
        mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() == null) {
            // Sign-in runs asynchronously and is not awaited, so navigation goes ahead whether or
            // not it succeeds.
            mAuth.signInAnonymously();
        }

        defaultLocale = Util.getCurrentLocale(this);
        Intent i;
        if (UserData.getSessionNumber(this) == 1) { //first session: start the helper activity, passing the default locale
            i = new Intent(this, HelperActivity.class);
            // The locale is passed as a JSON string made with Gson.
            i.putExtra(Util.INTENT_DEFAULT_LOCALE, new Gson().toJson(defaultLocale));
        } else {
            i = new Intent(this, MainActivity.class);
        }
        startActivity(i);
        // Finishing removes the splash screen from the back stack.
        finish();
    }
}
