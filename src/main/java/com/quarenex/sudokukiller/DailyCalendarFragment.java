package com.quarenex.sudokukiller;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;

/**
 * Fragment for showing the daily calendar
 */
public class DailyCalendarFragment extends Fragment {
    /**
     * Array to contain the state of each day
     */
    private int[] data;

    /**
     * Context of activity
     */
    private Context context;

    /**
     * TextView object for month text
     */
    private TextView textViewTitle;

    /**
     * ImageButton object for next month
     */
    private ImageButton buttonNext;
    /**
     * ImageButton object for previous month
     */
    private ImageButton buttonPrevious;

    /**
     * StatisticsProgressBar object
     */
    private StatisticsProgressBar statisticsProgressBar;
    /**
     * ViewPager of months object
     */
    private ViewPager viewPagerCalendar;

    /**
     * Maximum months can be shown in calendar
     */
    private int maxMonths;
    /**
     * Today date
     */
    Date currentTime;
    /**
     * The Daily puzzle position, which game is opened
     */
    int dailyPosition;
    /**
     * Number of days since the daily puzzle start date
     */
    private int totalDays;
    /**
     * Selected level of puzzles
     */
    int levelIndex;

    /**
     * Is sound played or not
     */
    boolean sound;

    /**
     * Daily puzzle start date
     */
    Date startDate;

    /**
     * Adapter object for {@link ViewPager}
     */
    ViewPagerAdapter adapter;

    /**
     * Object of {@link OnDaySelected} for day selection listener
     */
    OnDaySelected onDaySelected;

    /**
     * Returns a DailyCalendarFragment object with the given arguments
     *
     * @param dailyPosition The Position of daily puzzle
     * @param levelIndex    The level of puzzle
     * @param currentTime   The date of today
     * @return The DailyCalendarFragment object
     */
    static DailyCalendarFragment newInstance(int dailyPosition, int levelIndex, Date currentTime) {
        Bundle args = new Bundle();
        // Key mapping: ARG_POSITION holds levelIndex and ARG_POSITION_DAILY holds dailyPosition.
        // onCreateView reads them back with the same keys.
        args.putInt(MainActivity.ARG_POSITION, levelIndex);
        args.putInt(MainActivity.ARG_POSITION_DAILY, dailyPosition);

        Gson gson = new Gson();
        // currentTime travels as a Gson JSON string and is parsed back with Gson in onCreateView.
        args.putString(MainActivity.ARG_CURRENT_DATE, gson.toJson(currentTime));

        DailyCalendarFragment fragment = new DailyCalendarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Method to set the attached activity as day selection listener
     *
     * @param context Application context
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement OnDaySelected, or this cast throws ClassCastException.
        onDaySelected = (OnDaySelected) context;
        this.context = context;
    }

    /**
     * Method to return fragment's  view
     *
     * @param inflater           Inflater instance
     * @param container          View, that contain current view
     * @param savedInstanceState Application activity state
     * @return view of this fragment
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            dailyPosition = args.getInt(MainActivity.ARG_POSITION_DAILY, 0);
            levelIndex = args.getInt(MainActivity.ARG_POSITION, 0);

            Gson gson = new Gson();
            // Without arguments currentTime stays null, so the fragment has to be created through
            // newInstance().
            currentTime = gson.fromJson(args.getString(MainActivity.ARG_CURRENT_DATE, ""), Date.class);
        }
        return inflater.inflate(R.layout.fragment_daily_calendar, container, false);
    }

    /**
     * Method to show fragment with days and auto select day by Daily puzzle sequence number
     *
     * @param view               Root view
     * @param savedInstanceState Application activity instance
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The host must be a MainActivity.
        sound = ((MainActivity) context).isSound();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);

        Calendar calendarStartDate = Calendar.getInstance();
        calendarStartDate.set(2020, Calendar.MARCH, 1, 0, 0, 0);
        startDate = calendarStartDate.getTime();

        textViewTitle = view.findViewById(R.id.DailyCalendarFragmentTextViewLabel);
        buttonNext = view.findViewById(R.id.DailyCalendarFragmentImageButtonNext);
        buttonPrevious = view.findViewById(R.id.DailyCalendarFragmentImageButtonPrevious);
        viewPagerCalendar = view.findViewById(R.id.DailyCalendarFragmentViewPager);
        statisticsProgressBar = view.findViewById(R.id.DailyCalendarFragmentProgressBar);

        Typeface mainTypeface = Util.getMainTypeface(context);
        textViewTitle.setTypeface(mainTypeface);

        maxMonths = Util.getMonth(calendar.getTime()) - 2;
        maxMonths += (Util.getYear(calendar.getTime()) - 20) * 12;


        buttonNext.setVisibility(View.INVISIBLE);

        // Whole days elapsed since the start date, rounded up, so a partial day counts in full;
        // for example, 10.2 days gives 11. This is how many day statuses are loaded.
        totalDays = (int) Math.ceil((calendar.getTime().getTime() - startDate.getTime()) / 86400000.f);
        // dailyPosition arrives counted back from today (0 = today) and is flipped to count
        // forward from the start date. For example, with totalDays 100, 0 becomes 99, the last
        // index.
        dailyPosition = totalDays - dailyPosition - 1;

        data = UserData.getPuzzlesDailyStatus(context, levelIndex, totalDays);

        viewPagerCalendar.setOffscreenPageLimit(1);

        // The adapter sizes progressData from maxMonths when it is constructed, so maxMonths must
        // be computed first.
        adapter = new ViewPagerAdapter();
        viewPagerCalendar.setAdapter(adapter);
        viewPagerCalendar.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(2020, Calendar.MARCH, 1, 0, 0, 0);
                // The title is rebuilt from the start date shifted by the page position. Calendar
                // is lenient by default, so months past the end of the year roll into later years.
                calendar.set(Calendar.MONTH, Util.getMonth(calendar.getTime()) + position - 1);
                textViewTitle.setText(Util.getDateMonthYearString(calendar.getTime()));

                // The first and last pages hide the button that leads off the end and show the
                // other one; every other page shows both.
                if (position == maxMonths - 1) {
                    buttonNext.setVisibility(View.INVISIBLE);
                    buttonPrevious.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
                } else if (position == 0) {
                    buttonPrevious.setVisibility(View.INVISIBLE);
                    buttonNext.setVisibility(View.VISIBLE);
                } else {
                    buttonNext.setVisibility(View.VISIBLE);
                    buttonPrevious.setVisibility(View.VISIBLE);
                }

                int[] data = adapter.getProgressData(position);
                // data[1] is the completed-day count and data[0] is the number of days shown for
                // the month.
                statisticsProgressBar.setProgress(data[1], data[0]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        buttonNext.setOnClickListener(v -> {
            int pos = viewPagerCalendar.getCurrentItem();
            pos += 1;

            if (pos <= maxMonths) {
                viewPagerCalendar.setCurrentItem(pos);
            }
        });
        buttonPrevious.setOnClickListener(v -> {
            int pos = viewPagerCalendar.getCurrentItem();
            pos -= 1;

            if (pos >= 0) {
                viewPagerCalendar.setCurrentItem(pos);
            }
        });

        // This moves the calendar back from today to the selected day, so its month picks the
        // first page. When dailyPosition is totalDays - 1 (today), nothing moves.
        calendar.add(Calendar.DAY_OF_MONTH, dailyPosition - totalDays + 1);
        int totalMonth = Util.getMonth(calendar.getTime()) - 2;
        totalMonth += (Util.getYear(calendar.getTime()) - 20) * 12;
        final int thisPos = totalMonth - 1;

        // The page may not be instantiated yet, so its progressData can still be zeros. The
        // OnDayInit callback below repeats this once that page is built, then unregisters itself.
        viewPagerCalendar.setCurrentItem(thisPos);
        int[] data = adapter.getProgressData(thisPos);
        statisticsProgressBar.setProgress(data[1], data[0]);
        adapter.setOnDayInit(initPosition -> {
            if (thisPos == initPosition) {
                viewPagerCalendar.setCurrentItem(thisPos);
                int[] pageData = adapter.getProgressData(thisPos);
                statisticsProgressBar.setProgress(pageData[1], pageData[0]);
                adapter.setOnDayInit(null);
            }
        });

        // Page 0 is already current, so setting it fires no onPageSelected; the title and buttons
        // are set here instead.
        if (thisPos == 0) {
            textViewTitle.setText(Util.getDateMonthYearString(calendar.getTime()));
            buttonPrevious.setVisibility(View.INVISIBLE);
            buttonNext.setVisibility(View.VISIBLE);
        }

        updateSound();
    }

    /**
     * Method for executing sound parameters
     */
    void updateSound() {
        // This only affects the navigation buttons. Each CalendarView receives its own sound flag
        // when the adapter creates it.
        if (sound) {
            buttonNext.setSoundEffectsEnabled(true);
            buttonPrevious.setSoundEffectsEnabled(true);
        } else {
            buttonNext.setSoundEffectsEnabled(false);
            buttonPrevious.setSoundEffectsEnabled(false);
        }
    }

    /**
     * Interface implemented by the class using this fragment.
     * Use for notify callback instance about selected day
     */
    interface OnDaySelected {
        /**
         * Method for notifying owner instance that a day has been selected.
         *
         * @param pos The position of selected day
         */
        void onDaySelected(int pos);
    }

    /**
     * Interface use for notify callback instance about {@link CalendarView} month was created in the {@link ViewPager}
     */
    interface OnDayInit {
        void onDayInit(int pos);
    }

    /**
     * Class is adapter for {@link ViewPager} in the {@link DailyCalendarFragment}
     */
    private class ViewPagerAdapter extends PagerAdapter {
        /**
         * The array of month data. Which keeps total days count and progress sum of this month
         */
        int[][] progressData;
        /**
         * Object to notify callback instance that calendar view was created for the month.
         */
        OnDayInit onDayInit;

        /**
         * Constructor method which allocate memory for {@link ViewPagerAdapter#progressData} according to the number of months.
         */
        ViewPagerAdapter() {
            // The array is sized once from maxMonths; a later change to maxMonths is not reflected
            // here.
            progressData = new int[maxMonths][2];
        }

        /**
         * Returns data array for a particular month
         *
         * @param index The index of month, which data need to be return
         */
        int[] getProgressData(int index) {
            return progressData[index];
        }

        /**
         * Method to initialize listener for notify callback object
         */
        public void setOnDayInit(OnDayInit onDayInit) {
            this.onDayInit = onDayInit;
        }

        /**
         * Returns (either creates or inflates) a View representing the data at the given position.
         *
         * @param container View, that contain {@link CalendarView} for current month
         * @param position  Index for {@link CalendarView}
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Calendar cal = Calendar.getInstance();
            cal.set(2020, Calendar.MARCH, 1, 0, 0, 0);

            // startPos sums the lengths of all earlier months, giving the index in data of this
            // page's first day. For example, if the first two months have 31 and 30 days, page 2
            // starts at 61.
            int startPos = 0;
            for (int i = 0; i < position; i++) {
                // Day of month stays 1, so changing MONTH never rolls over into the following
                // month before getActualMaximum is read.
                cal.set(Calendar.MONTH, Calendar.MARCH + i);
                startPos += cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            }

            cal.set(Calendar.MONTH, Calendar.MARCH + position);
            CalendarView cv = new CalendarView(context, sound);
            cv.setCalendar(cal);

            int[] dataTemp = new int[cal.getActualMaximum(Calendar.DAY_OF_MONTH)];
            // The latest month is cut off at today. For example, totalDays 70 with startPos 61
            // leaves 9 entries.
            if (startPos + dataTemp.length >= totalDays) {
                dataTemp = new int[totalDays - startPos];
            }

            int selectedIndex = -1;
            // The selection is marked only when dailyPosition falls within this month.
            if (startPos <= dailyPosition && dailyPosition < startPos + dataTemp.length) {
                selectedIndex = dailyPosition - startPos;
            }

            for (int i = startPos; i < startPos + dataTemp.length; i++)
                dataTemp[i - startPos] = data[i];

            cv.setData(dataTemp, selectedIndex);

            container.addView(cv);

            // Progress is recorded only when a page is built; pages not yet instantiated read as
            // zeros.
            progressData[position][0] = dataTemp.length;
            progressData[position][1] = cv.getProgress();

            if (onDayInit != null) {
                onDayInit.onDayInit(position);
            }

            final int sIndex = startPos;
            cv.setDayClickListener(pos -> {
                // This converts the month-relative day back to a count from today, where 0 is
                // today. For example, totalDays 70, sIndex 61 and pos 8 give 0.
                int daysFromToday = totalDays - sIndex - pos - 1;
                if (onDaySelected != null)
                    onDaySelected.onDaySelected(daysFromToday);
            });

            return cv;
        }

        /**
         * Returns the number of months shown in the {@link ViewPager}.
         *
         * @return maximum months size
         */
        @Override
        public int getCount() {
            return maxMonths;
        }

        /**
         * Method to remove {@link CalendarView} from {@link ViewPager} by it position and {@link CalendarView} instance
         *
         * @param container View, that contain {@link CalendarView} for current month
         * @param position  Index of {@link CalendarView}
         * @param object    {@link CalendarView} to remove
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * Method to check if the given view is associated with the given item, where the item is an Object
         * returned from {@link ViewPagerAdapter#instantiateItem(ViewGroup, int)}.
         *
         * @param view   Current view in {@link ViewPager}
         * @param object View retrieved from {@link ViewPager}
         */
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        /**
         * Method to return position of the view that it shown based on a {@link Object} position of it.
         * Always it return {@link PagerAdapter#POSITION_NONE}.
         *
         * @param object {@link Object} instance
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged.
            return POSITION_NONE;
        }
    }
}
