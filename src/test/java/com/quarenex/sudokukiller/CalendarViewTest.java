/*
 * Robolectric tests for CalendarView and for the month pages of DailyCalendarFragment. They cover
 * which day cells setCalendar hides, how setData counts done days and dims days past the data, how
 * touches turn into zero-based day indices, and how the fragment's pager adapter spreads one
 * day-status array over month pages. Every test finds cell n with the day helper and gathers
 * reported indices in the clicks list.
 */
package com.quarenex.sudokukiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

    private Context context;
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final ArrayList<Integer> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Cell n sits in row (n - 1) / 7, column (n - 1) % 7; day 12 is row 1, column 4. Cell n shows
     * day n whatever weekday the month starts on, and the grid has at least 35 cells.
     */
    private static View day(CalendarView cv, int n) {
        return ((LinearLayout) cv.getChildAt((n - 1) / 7)).getChildAt((n - 1) % 7);
    }

    private static Calendar month(int year, int month) {
        Calendar c = Calendar.getInstance();
        // Clearing first drops the current time of day, so the calendar holds only the first of
        // the month.
        c.clear();
        c.set(year, month, 1);
        return c;
    }

    /**
     * Measuring with no limits and laying out at the measured size gives each cell real bounds;
     * touches and the outside check in tapReportsZeroBasedDayIndex need them.
     */
    private static void layout(View v) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(spec, spec);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(View v) {
        // The point (2, 2) lies inside the cell near its top-left corner.
        touch(v, MotionEvent.ACTION_DOWN, 2, 2);
        touch(v, MotionEvent.ACTION_UP, 2, 2);
    }

    @Test
    public void setCalendarHidesDaysPastTheMonth() {
        CalendarView cv = new CalendarView(context, false);
        // For a 30-day month, cells 29 and 30 stay visible and 31 to 35 are hidden.
        cv.setCalendar(month(2021, Calendar.APRIL));
        assertEquals(View.VISIBLE, day(cv, 29).getVisibility());
        assertEquals(View.VISIBLE, day(cv, 30).getVisibility());
        for (int n = 31; n <= 35; n++)
            assertEquals(View.INVISIBLE, day(cv, n).getVisibility());

        // For a 28-day month, cells 29 to 35 are hidden.
        cv.setCalendar(month(2021, Calendar.FEBRUARY));
        for (int n = 29; n <= 35; n++)
            assertEquals(View.INVISIBLE, day(cv, n).getVisibility());
        assertEquals(View.VISIBLE, day(cv, 28).getVisibility());

        // Leap February and a 31-day month show their extra days again.
        cv.setCalendar(month(2020, Calendar.FEBRUARY));
        assertEquals(View.VISIBLE, day(cv, 29).getVisibility());
        assertEquals(View.INVISIBLE, day(cv, 30).getVisibility());
        cv.setCalendar(month(2021, Calendar.MARCH));
        assertEquals(View.VISIBLE, day(cv, 31).getVisibility());
        assertEquals(View.INVISIBLE, day(cv, 32).getVisibility());
    }

    @Test
    public void setDataCountsDoneDaysAndDimsDaysPastData() {
        CalendarView cv = new CalendarView(context, false);
        // Only status 2 is counted: indices 0, 3 and 9 give 3, while 1 and 3 do not. Ten entries
        // enable days 1 to 10, and day 11 onward is dimmed to 0.3 and disabled.
        cv.setData(new int[]{2, 1, 0, 2, 3, 0, 0, 0, 0, 2}, 1);
        assertEquals(3, cv.getProgress());
        assertEquals(1f, day(cv, 10).getAlpha(), 0.001);
        assertTrue(day(cv, 10).isEnabled());
        assertEquals(0.3f, day(cv, 11).getAlpha(), 0.001);
        assertFalse(day(cv, 11).isEnabled());
        assertFalse(day(cv, 35).isEnabled());

        // A second call counts afresh and drops the earlier statuses and selection.
        cv.setData(new int[]{2}, -1);
        assertEquals(1, cv.getProgress());
        // Day 2 was index 1, the second argument of the first call; it is back to the plain oval.
        // Day 4, earlier status 2, is back to the default text colour.
        assertEquals(R.drawable.background_oval_daily, shadowOf(day(cv, 2).getBackground()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(context, R.color.onSurface), ((TextView) day(cv, 4)).getCurrentTextColor());
    }

    @Test
    public void tapReportsZeroBasedDayIndex() {
        CalendarView cv = new CalendarView(context, true);
        // Twenty zero statuses enable days 1 to 20, so day 21 is dimmed and tapping it reports
        // nothing.
        cv.setData(new int[20], -1);
        cv.setDayClickListener(clicks::add);
        layout(cv);

        View d12 = day(cv, 12);
        touch(d12, MotionEvent.ACTION_DOWN, 2, 2);
        // While pressed the cell shows alpha 0.54; lifting the finger restores 1.
        assertEquals(0.54f, d12.getAlpha(), 0.001);
        touch(d12, MotionEvent.ACTION_UP, 2, 2);
        assertEquals(1f, d12.getAlpha(), 0.001);
        tap(day(cv, 1));

        // Lifting outside the cell, a cancelled gesture and a dimmed day report nothing.
        touch(d12, MotionEvent.ACTION_DOWN, 2, 2);
        touch(d12, MotionEvent.ACTION_UP, d12.getWidth() + 5, 2);
        touch(d12, MotionEvent.ACTION_DOWN, 2, 2);
        touch(d12, MotionEvent.ACTION_CANCEL, 2, 2);
        assertEquals(1f, d12.getAlpha(), 0.001);
        tap(day(cv, 21));

        // Only day 12, reported as 11, and day 1, reported as 0, reach the listener.
        assertEquals(java.util.Arrays.asList(11, 0), clicks);
    }

    /**
     * Writes private fields of the fragment by reflection, so the adapter can be tested without
     * attaching the fragment.
     */
    private static void set(Object o, String name, Object value) throws Exception {
        Field f = DailyCalendarFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    @Test
    public void dailyCalendarPagesStartAtTheirMonthsFirstDay() throws Exception {
        // 1 March 2020 is day 0; day 306 is 1 January 2021, the last day loaded.
        int totalDays = 307;
        int[] data = new int[totalDays];
        data[0] = 2;    // 1 March 2020
        data[60] = 2;   // 30 April
        data[61] = 2;   // 1 May
        data[91] = 2;   // 31 May
        data[306] = 2;  // 1 January 2021
        DailyCalendarFragment fragment = new DailyCalendarFragment();
        set(fragment, "context", context);
        set(fragment, "data", data);
        set(fragment, "totalDays", totalDays);
        set(fragment, "maxMonths", 11);
        fragment.dailyPosition = 62;
        fragment.onDaySelected = clicks::add;
        // ViewPagerAdapter is an inner class, so its constructor takes the enclosing fragment; it
        // is reached by reflection because it is private.
        Class<?> type = Class.forName(DailyCalendarFragment.class.getName() + "$ViewPagerAdapter");
        Constructor<?> constructor = type.getDeclaredConstructor(DailyCalendarFragment.class);
        constructor.setAccessible(true);
        PagerAdapter adapter = (PagerAdapter) constructor.newInstance(fragment);
        ViewGroup container = new FrameLayout(context);

        // Page 0 holds indices 0 to 30: only index 0 is done, so progress is 1, and the data
        // covers all 31 days, so day 31 is enabled.
        CalendarView march = (CalendarView) adapter.instantiateItem(container, 0);
        assertEquals(1, march.getProgress());
        assertTrue(day(march, 31).isEnabled());
        assertFalse(day(march, 32).isEnabled());

        // Page 2 starts at index 61, so indices 61 and 91 are its days 1 and 31 and give progress
        // 2; index 60 falls on the page before.
        CalendarView may = (CalendarView) adapter.instantiateItem(container, 2);
        assertEquals(2, may.getProgress());
        assertEquals(View.VISIBLE, day(may, 31).getVisibility());

        // Page 10 starts at index 306, the last loaded day, so day 1 counts as done and day 2 is
        // past the data.
        CalendarView january = (CalendarView) adapter.instantiateItem(container, 10);
        assertEquals(1, january.getProgress());
        assertTrue(day(january, 1).isEnabled());
        assertFalse(day(january, 2).isEnabled());

        // Taps are reported as days back from the last loaded day.
        layout(january);
        tap(day(january, 1));
        layout(may);
        tap(day(may, 31));
        // Reported index = 306 minus the day's index: day 1 of the last page is 306 - 306 = 0, and
        // day 31 of page 2 is 306 - 91 = 215.
        assertEquals(java.util.Arrays.asList(0, 215), clicks);
    }
}
