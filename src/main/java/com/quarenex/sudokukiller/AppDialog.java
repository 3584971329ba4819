package com.quarenex.sudokukiller;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * Base of the app's dialogs: a dialog without a title that shows one layout, with its texts in the
 * main typeface and its click sounds following the sound setting. A view with the id
 * DialogButtonCancel closes the dialog.
 */
class AppDialog extends Dialog {

    private final Typeface tf;
    private final boolean sound;

    AppDialog(Activity activity, int layoutResId) {
        super(activity);
        tf = Util.getMainTypeface(activity);
        sound = UserData.isSoundEnabled(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        View cancel = findViewById(R.id.DialogButtonCancel);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        applyStyle(findViewById(R.id.DialogLayoutRoot));
    }

    /**
     * Sets the main typeface on every text below the view and turns its click sounds on or off.
     */
    void applyStyle(View view) {
        view.setSoundEffectsEnabled(sound);
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(tf);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                applyStyle(group.getChildAt(i));
        }
    }
}
