package com.quarenex.sudokukiller;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

/**
 * Calendar view to display calendar grid and manage user interaction for select day of month
 */
class CalendarView extends LinearLayout {
    /**
     * Variable to store selected day click action listener
     */
    DayClickListener dayClickListener;
    /**
     * Variable to store state of sound
     */
    boolean sound;
    /**
     * Variable to store context
     */
    private Context context;
    /**
     * Variable to store month progress
     */
    int progress;
    /**
     * Variable to store day text size
     */
    private float textSize;
    /**
     * Variable to store day view size
     */
    private int dayViewSize;
    /**
     * Variable to store day view margin value
     */
    private int dayViewMargin;
    /**
     * Variable to store type face of font for displaying days
     */
    private Typeface typeface;

    /**
     * Constructor method to create instance of this view
     *
     * @param context application context
     * @param sound   state of sound
     */
    public CalendarView(Context context, boolean sound) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        this.context = context;
        this.textSize = context.getResources().getDimension(R.dimen._12sdp);
        this.dayViewSize = (int) context.getResources().getDimension(R.dimen._28sdp);
        this.dayViewMargin = (int) context.getResources().getDimension(R.dimen._4sdp);
        this.typeface = Util.getMainTypeface(context);
        this.sound = sound;

        // init() reads context, textSize, typeface, dayViewSize and dayViewMargin, so it must run
        // after they are assigned. It builds the 5 x 7 grid that the other methods index into.
        init();
    }

    /**
     * Method to set calendar for display
     *
     * @param calendar month calendar
     */
    void setCalendar(Calendar calendar) {
        // Row 4 holds days 29 to 35. This relies on init() having added exactly five rows, in
        // order, as the only children.
        LinearLayout ll = (LinearLayout) getChildAt(4);
        // This gives the number of days past 28. For example, a 31-day month gives 3, so cells 29
        // to 31 show and 32 to 35 hide; a 28-day month gives 0 and hides the whole row.
        int currentDaysNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - 28;
        for (int i = 0; i < 7; i++) {
            View v = ll.getChildAt(i);
            // INVISIBLE rather than GONE keeps the cells' space, so the last row keeps its width
            // and alignment.
            if (i < currentDaysNum)
                v.setVisibility(View.VISIBLE);
            else
                v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Method to set action listener for day click
     *
     * @param dayClickListener event listener for day click
     */
    public void setDayClickListener(DayClickListener dayClickListener) {
        this.dayClickListener = dayClickListener;
    }

    /**
     * Method to return progress of month
     *
     * @return progress of month
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Method to set data of month
     *
     * @param data          status of days
     * @param selectedIndex selected day index
     */
    void setData(int[] data, int selectedIndex) {
        // Reset so that the count reflects only the data passed in this call.
        progress = 0;
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 7; j++) {
                // pos is the zero-based day index. It is the same index used for the label (pos +
                // 1) in init() and passed to the click listener.
                int pos = i * 7 + j;

                TextView tv = (TextView) ((LinearLayout) this.getChildAt(i)).getChildAt(j);
                // Each call starts from the default look set in init(), so a day's earlier status
                // or selection does not stay.
                tv.setBackgroundResource(R.drawable.background_oval_daily);
                tv.setTextColor(ContextCompat.getColor(context, R.color.onSurface));
                // Slots past the end of data, such as days not yet reached or beyond the month,
                // are dimmed and disabled.
                if (pos >= data.length) {
                    tv.setAlpha(0.3f);
                    tv.setEnabled(false);
                } else {
                    // A done day counts toward progress and gets the success background. A started
                    // day gets the progress background. Any other value keeps the default
                    // background.
                    if (data[pos] == UserData.DAILY_STATUS_DONE) {
                        progress++;
                        tv.setBackgroundResource(R.drawable.background_oval_success);
                        tv.setTextColor(ContextCompat.getColor(context, R.color.onSecondary));
                    } else if (data[pos] == UserData.DAILY_STATUS_STARTED) {
                        tv.setBackgroundResource(R.drawable.background_oval_progress);
                    }
                    // The selected day replaces the background chosen above with the selected
                    // variant for its status.
                    if (pos == selectedIndex) {
                        if (data[pos] == UserData.DAILY_STATUS_DONE)
                            tv.setBackgroundResource(R.drawable.background_oval_success_selected);
                        else if (data[pos] == UserData.DAILY_STATUS_STARTED)
                            tv.setBackgroundResource(R.drawable.background_oval_progress_selected);
                        else
                            tv.setBackgroundResource(R.drawable.background_oval_daily_selected);
                    }
                }
            }
        }
    }

    /**
     * Method to init view and init all child views for this view
     */
    private void init() {
        // Five rows of seven give 35 slots labelled 1 to 35. That covers any month, and
        // setCalendar hides the extras.
        for (int i = 0; i < 5; i++) {
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.HORIZONTAL);

            for (int j = 0; j < 7; j++) {
                final int pos = i * 7 + j;

                TextView tv = new TextView(context);
                tv.setBackgroundResource(R.drawable.background_oval_daily);
                tv.setText(String.valueOf(pos + 1));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tv.setTypeface(typeface);
                tv.setTextColor(ContextCompat.getColor(context, R.color.onSurface));
                tv.setGravity(Gravity.CENTER);

                // This handles press feedback and the click itself. Returning true consumes every
                // event, so the view's own click handling never runs.
                tv.setOnTouchListener((v, event) -> {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setAlpha(0.54f);
                            break;
                        case MotionEvent.ACTION_UP:
                            Rect rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                            // rect is in parent coordinates while getX/getY are relative to the
                            // view, so left/top are added. The click fires only if the finger
                            // lifts inside the cell.
                            if (rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                                if (sound)
                                    v.playSoundEffect(SoundEffectConstants.CLICK);
                                if (dayClickListener != null)
                                    dayClickListener.onDayClick(pos);
                            }
                            v.setAlpha(1f);
                            break;
                        // A cancelled gesture only restores the alpha; no click is reported.
                        case MotionEvent.ACTION_CANCEL:
                            v.setAlpha(1f);
                            break;
                    }
                    return true;
                });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dayViewSize, dayViewSize);
                params.setMargins(dayViewMargin, dayViewMargin, dayViewMargin, dayViewMargin);
                tv.setLayoutParams(params);

                ll.addView(tv);
            }

            ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            this.addView(ll);
        }
    }

    /**
     * Interface to manage day click listener
     */
    interface DayClickListener {
        void onDayClick(int dayIndex);
    }
}
