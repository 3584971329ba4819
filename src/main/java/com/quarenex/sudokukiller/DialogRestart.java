package com.quarenex.sudokukiller;

import android.app.Activity;
import android.view.View;

/**
 * Asks whether to start the puzzle again. Confirming runs the listener the game screen sets.
 */
public class DialogRestart extends AppDialog {

    public DialogRestart(Activity activity) {
        super(activity, R.layout.dialog_restart);
    }

    void setOnRestartClickListener(View.OnClickListener listener) {
        findViewById(R.id.DialogRestartButtonRestart).setOnClickListener(listener);
    }
}
