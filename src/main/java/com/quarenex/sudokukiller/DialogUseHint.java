package com.quarenex.sudokukiller;

import android.app.Activity;
import android.view.View;

/**
 * Asks whether to spend a hint. Confirming runs the listener the game screen sets, which fills one
 * cell.
 */
public class DialogUseHint extends AppDialog {

    public DialogUseHint(Activity activity) {
        super(activity, R.layout.dialog_use_hint);
    }

    void setOnUseClickListener(View.OnClickListener listener) {
        findViewById(R.id.DialogUseHintButtonUse).setOnClickListener(listener);
    }
}
