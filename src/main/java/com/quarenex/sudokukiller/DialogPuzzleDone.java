package com.quarenex.sudokukiller;

import android.app.Activity;
import android.widget.TextView;

/**
 * Says that the puzzle is solved and shows the time, the level and the day's title.
 */
public class DialogPuzzleDone extends AppDialog {

    public DialogPuzzleDone(Activity activity, String time, String levelTitle, String title) {
        super(activity, R.layout.dialog_puzzle_done);
        ((TextView) findViewById(R.id.DialogPuzzleDoneTextViewTime)).setText(time);
        ((TextView) findViewById(R.id.DialogPuzzleDoneTextViewLevel)).setText(levelTitle);
        ((TextView) findViewById(R.id.DialogPuzzleDoneTextViewTitle)).setText(title);
    }
}
