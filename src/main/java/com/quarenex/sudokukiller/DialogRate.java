package com.quarenex.sudokukiller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Asks the user to rate the app. Rating stores that the user rated and opens the app's store page;
 * "later" stores the current session as the last rating session, so the dialog comes back after
 * seven more sessions.
 */
public class DialogRate extends AppDialog {

    public DialogRate(final Activity activity) {
        super(activity, R.layout.dialog_rate);
        findViewById(R.id.DialogRateButtonRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserData.setUserRated(activity);
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
                dismiss();
            }
        });
        findViewById(R.id.DialogRateButtonLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserData.setLastRatingSession(activity);
                dismiss();
            }
        });
    }
}
