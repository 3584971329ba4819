/*
 * Builds one clickable row per language from two parallel string arrays and, on a tap, passes that
 * row's code to the listener and closes the dialog. The listener may be set after construction,
 * because each row reads the field only when it is clicked.
 */
package com.quarenex.sudokukiller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lists the languages of the string-array resources language_codes and language_names, and reports
 * the chosen language code to the listener.
 */
public class DialogLanguage extends AppDialog {

    /**
     * Stays null until setOnLanguageChooseListener is called; a row tapped before then only closes
     * the dialog.
     */
    private LanguageChoose languageChoose;

    public interface LanguageChoose {
        void onLanguageChoose(String language);
    }

    public DialogLanguage(Activity activity) {
        super(activity, R.layout.dialog_language);
        LinearLayout layoutList = findViewById(R.id.DialogLanguageLayoutList);
        String[] codes = activity.getResources().getStringArray(R.array.language_codes);
        // Names are read by the index of codes, so this array needs at least as many entries as
        // language_codes.
        String[] names = activity.getResources().getStringArray(R.array.language_names);
        for (int i = 0; i < codes.length; i++) {
            final String code = codes[i];
            // Inflating with attachToRoot false takes layout parameters from layoutList without
            // adding the row; the row is added explicitly below.
            TextView item = (TextView) LayoutInflater.from(activity)
                    .inflate(R.layout.dialog_language_item, layoutList, false);
            item.setText(names[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (languageChoose != null)
                        languageChoose.onLanguageChoose(code);
                    dismiss();
                }
            });
            layoutList.addView(item);
            // The base constructor styled the tree before these rows existed, so each new row gets
            // the typeface and the sound setting here.
            applyStyle(item);
        }
    }

    void setOnLanguageChooseListener(LanguageChoose languageChoose) {
        this.languageChoose = languageChoose;
    }
}
