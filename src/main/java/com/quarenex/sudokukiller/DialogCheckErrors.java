package com.quarenex.sudokukiller;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * Tells the result of checking the grid. Type 1: no errors, with a close button only. Type 2: the
 * number of wrong cells, with a check button that runs the listener the game screen sets.
 */
public class DialogCheckErrors extends AppDialog {

    private TextView textViewMessage;
    private View buttonCheck;

    public DialogCheckErrors(Activity activity) {
        super(activity, R.layout.dialog_check_errors);
        textViewMessage = findViewById(R.id.DialogCheckErrorsTextViewMessage);
        buttonCheck = findViewById(R.id.DialogCheckErrorsButtonCheck);
    }

    void setOnCheckClickListener(View.OnClickListener listener) {
        buttonCheck.setOnClickListener(listener);
    }

    void setType(int type, int errorsCount) {
        if (type == 1) {
            textViewMessage.setText(R.string.dialog_check_errors_none);
            buttonCheck.setVisibility(View.GONE);
        } else {
            textViewMessage.setText(getContext().getString(R.string.dialog_check_errors_count, errorsCount));
            buttonCheck.setVisibility(View.VISIBLE);
        }
    }
}
