/*
 * Shows a level's daily puzzles as a swipeable pager with one page per day, counting back from the
 * date passed in, plus a horizontal strip of day buttons kept in step with the pager. Each page
 * shows day counts from DayData and a thumbnail of the puzzle drawn off the UI thread. Tapping the
 * thumbnail hands the puzzle string and its date to the hosting activity. Puzzle data comes from
 * one Firestore document per month and is held in two month slots; when a page needs a month in
 * neither slot, a fetch starts, and on success every page is rebuilt. Per-day progress comes from
 * UserData, both for the strip icons and for the page status, and the host must be a MainActivity
 * that implements DailyPuzzleClick.
 */
package com.quarenex.sudokukiller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Pages and strip items share positions: position 0 is currentTime's day and position p is p days
 * earlier, so both adapters report totalDays items and derive the date by subtracting the position
 * in days.
 */
public class DailyFragment extends Fragment {

    /**
     * Set in onAttach, so every later callback relies on it being non-null; it is also cast to
     * MainActivity and to DailyPuzzleClick.
     */
    private Context context;

    /**
     * Number of days from the first of March 2020 up to currentTime, rounded up; it sizes both
     * adapters and the status array.
     */
    private int totalDays;
    /**
     * Level index taken from the arguments; it picks the Firestore collection and the saved
     * statuses.
     */
    private int levelIndex;
    /**
     * One status per day, oldest first, so the strip reads it with a reversed index; replaced by a
     * zeroed array when UserData returns null.
     */
    private int[] puzzlesStatuses;
    private Date currentTime;
    /**
     * Page currently shown; it may be set before the view exists and is then applied in
     * onViewCreated.
     */
    private int selectedPosition;
    /**
     * Previous selection, kept only so its strip item can be redrawn without the highlight.
     */
    private int lastSelectedPosition;
    /**
     * Sound preference from the host, refreshed in onResume and read by the touch and bind code.
     */
    private Boolean sound;
    private Typeface tf;

    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;

    private RecyclerView recyclerViewBottomNavigation;
    private BottomNavigationBarAdapter bottomNavigationBarAdapter;

    private DailyPuzzleClick dailyPuzzleClick;

    /**
     * Month slot first filled with currentTime's month, later replaced by the promoted contents of
     * otherMonthlyData.
     */
    private MonthlyData monthlyData;
    /**
     * Second month slot, null until a page outside the first slot's month is built.
     */
    private MonthlyData otherMonthlyData;
    /**
     * Month key of the fetch in flight, null when none is pending; while it is set, pages for
     * unknown months start no new fetch.
     */
    String currLoadingMonthKey;

    /**
     * Builds the fragment with its level index and date in the arguments, the date serialized to
     * JSON with Gson so it travels as a string and is parsed back in onCreateView.
     */
    static DailyFragment newInstance(int position, Date currentTime) {

        Bundle args = new Bundle();
        args.putInt(MainActivity.ARG_POSITION, position);
        args.putString(MainActivity.ARG_CURRENT_DATE, new Gson().toJson(currentTime));

        DailyFragment fragment = new DailyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Arguments are read here, before onViewCreated uses currentTime and levelIndex.
        Bundle bundle = getArguments();
        if (bundle != null) {
            levelIndex = bundle.getInt(MainActivity.ARG_POSITION, 0);
            String json = bundle.getString(MainActivity.ARG_CURRENT_DATE, "");
            currentTime = new Gson().fromJson(json, Date.class);
        }

        return inflater.inflate(R.layout.fragment_daily, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // The cast assumes the host is a MainActivity; context is non-null because onAttach runs
        // before view creation.
        sound = ((MainActivity) context).isSound();
        tf = Util.getMainTypeface(context);

        viewPager = view.findViewById(R.id.DailyFragmentViewPager);
        recyclerViewBottomNavigation = view.findViewById(R.id.DailyFragmentRecyclerViewBottomNavigation);

        // The slot must exist before the fetch, so the success callback has somewhere to store
        // days and the pager adapter can read its month key.
        monthlyData = new MonthlyData();
        // The calendar only supplies an instance; loadMonthlyPuzzleData moves it to currentTime.
        loadMonthlyPuzzleData(Calendar.getInstance());

        // Day zero is midnight on the first of March 2020 in local time, since Calendar months
        // start at 0 and clear wipes every other field.
        Calendar day0 = Calendar.getInstance();
        day0.clear();
        day0.set(2020, 2, 1, 0, 0, 0);
        // The millisecond gap is divided by the length of a day and rounded up, so a partial day
        // counts as a full one. For example, a currentTime ten and a half days after day zero
        // gives ceil(10.5) = 11 pages, and exactly ten days later gives 10.
        totalDays = (int) Math.ceil((currentTime.getTime() - day0.getTime().getTime()) / 86400000f);
        // A null result means no saved statuses; the zeroed array keeps the reversed lookups in
        // the strip adapter in range.
        puzzlesStatuses = UserData.getPuzzlesDailyStatus(context, levelIndex, totalDays);
        if(puzzlesStatuses == null){
            puzzlesStatuses = new int[totalDays];
        }

        // The page listener reads bottomNavigationBarAdapter, which is only created next in
        // initBottomNavigation; a page change before that would find it null.
        initViewPager();
        initBottomNavigation();

        // Position 0 is already the pager's default, so only a stored non-zero request needs
        // applying.
        if(selectedPosition != 0){
            viewPager.setCurrentItem(selectedPosition);
        }
    }

    private void initViewPager(){

        // Keeps one page on each side alive, so an adjacent page and its thumbnail task exist
        // before the user swipes to it.
        viewPager.setOffscreenPageLimit(1);
        viewPagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Both the old and the new strip items are redrawn so the highlight moves, then
                // the strip scrolls to keep the selected day on screen.
                lastSelectedPosition = selectedPosition;
                selectedPosition = position;
                bottomNavigationBarAdapter.notifyItemChanged(lastSelectedPosition);
                bottomNavigationBarAdapter.notifyItemChanged(selectedPosition);
                recyclerViewBottomNavigation.scrollToPosition(selectedPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initBottomNavigation(){

        recyclerViewBottomNavigation.setHasFixedSize(true);
        recyclerViewBottomNavigation.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        bottomNavigationBarAdapter = new BottomNavigationBarAdapter();
        recyclerViewBottomNavigation.setAdapter(bottomNavigationBarAdapter);
        bottomNavigationBarAdapter.setNavigationBarClick(new NavigationBarClick() {
            @Override
            public void onNavigationBarClick(View view, int position) {

                // Tapping a strip item moves the pager, which fires onPageSelected and updates the
                // highlight through the listener above.
                viewPager.setCurrentItem(position);
            }
        });
    }

    /**
     * Called after a month fetch succeeds; notifyDataSetChanged rebuilds every live page because
     * getItemPosition answers POSITION_NONE, so pages built before the data arrived now show it.
     */
    private void updateViewPager(){

        viewPagerAdapter.notifyDataSetChanged();
        bottomNavigationBarAdapter.notifyItemChanged(selectedPosition);
    }

    /**
     * Refreshes after a game for the given date may have changed. It finds that date's day in
     * whichever month slot holds it and records attempt and completion in the day's counters, then
     * reloads the statuses and rebuilds the pages. If neither slot holds the month, only the
     * refresh runs.
     */
    void updateViewPager(Date date){

        MonthlyData monthlyData = null;
        String monthKey = Util.getYYMMString(date);
        if(monthKey.equals(this.monthlyData.getMonthKey())){
            monthlyData = this.monthlyData;
        }
        else if(this.otherMonthlyData != null && monthKey.equals(this.otherMonthlyData.getMonthKey())){
            monthlyData = this.otherMonthlyData;
        }
        if(monthlyData != null){
            // getDayInMonth is passed as a 1-based day, matching MonthlyData's day indexing.
            DayData dayData = monthlyData.getDayData(Util.getDayInMonth(date));
            Puzzle puzzle = new Puzzle(dayData.getPuzzle());
            Game game = UserData.loadGame(context, puzzle);
            // The marked flags saved with the game make each count happen once, so calling this
            // again for the same game adds nothing. A game with moves counts as attempted; a
            // finished game counts as done.
            if(!game.isNoMoves() && !game.isMarkedAttempted()){
                game.setMarkedAttempted();
                dayData.addAttempted();
            }
            if(game.isDone() && !game.isMarkedDone()){
                game.setMarkedDone();
                // The second argument is whether the game's hint count equals 3.
                dayData.addDone(game.getTime(), game.getHintNum() == 3);
            }
            // The game is saved even when nothing changed, so the marks persist for the next call.
            UserData.saveGame(context, game);
        }

        viewPagerAdapter.notifyDataSetChanged();
        // Statuses are reloaded so the selected strip item redrawn below reflects the new
        // progress.
        puzzlesStatuses = UserData.getPuzzlesDailyStatus(context, levelIndex, totalDays);
        if(puzzlesStatuses == null){
            puzzlesStatuses = new int[totalDays];
        }
        bottomNavigationBarAdapter.notifyItemChanged(selectedPosition);
    }

    /**
     * Before onViewCreated the pager is null, so the position is only stored and applied once the
     * view exists.
     */
    void setViewPagerPosition(int position){

        if(viewPager == null){
            selectedPosition = position;
        }
        else {
            viewPager.setCurrentItem(position);
        }
    }

    int getViewPagerPosition(){

        return selectedPosition;
    }

    /**
     * Forwards to the host set in onAttach.
     */
    private void dailyPuzzleClick(String puzzle, Date date){

        dailyPuzzleClick.onDailyPuzzleClick(puzzle, date);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The cast requires the host to implement DailyPuzzleClick; any other host throws here.
        dailyPuzzleClick = (DailyPuzzleClick) context;
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) context).setSound();
        sound = ((MainActivity) context).isSound();
    }

    /**
     * Builds each day's page on demand. It fills the page from whichever month slot holds its
     * month, or starts a fetch of that month when neither does.
     */
    private class ViewPagerAdapter extends PagerAdapter{

        /**
         * Read once when the adapter is created; it chooses which loading animation the pages
         * show.
         */
        boolean isNightMode = Util.isNightMode(context);

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            View view = LayoutInflater.from(context).inflate(R.layout.fragment_daily_item, container, false);

            TextView tvDate = view.findViewById(R.id.DailyFragmentItemTextViewDate);
            TextView tvUsers = view.findViewById(R.id.DailyFragmentItemTextViewUsersAttempted);
            TextView tvUsersDoneWithHints = view.findViewById(R.id.DailyFragmentItemTextViewUsersDoneWithHints);
            TextView tvUsersDoneWithoutHints = view.findViewById(R.id.DailyFragmentItemTextViewUsersDoneWithoutHints);
            TextView tvUsersDoneAverageTime = view.findViewById(R.id.DailyFragmentItemTextViewAverageTime);
            TextView tvAverageTimeLabel = view.findViewById(R.id.DailyFragmentItemTextViewAverageTimeLabel);
            TextView tvPuzzleStatus = view.findViewById(R.id.DailyFragmentItemTextViewPuzzleStatus);
            TextView tvPuzzleTime = view.findViewById(R.id.DailyFragmentItemTextViewPuzzleTime);
            TextView tvDiff = view.findViewById(R.id.DailyFragmentItemTextViewDiff);
            TextView tvDiffOutOff = view.findViewById(R.id.DailyFragmentItemTextViewDiffOutOff);
            ImageView ivPuzzleImage = view.findViewById(R.id.DailyFragmentItemImageViewGrid);
            ImageView ivPuzzleDone = view.findViewById(R.id.DailyFragmentItemImageViewPuzzleDone);

            tvDate.setTypeface(tf);
            tvUsers.setTypeface(tf);
            tvUsersDoneWithHints.setTypeface(tf);
            tvUsersDoneWithoutHints.setTypeface(tf);
            tvUsersDoneAverageTime.setTypeface(tf);
            tvAverageTimeLabel.setTypeface(tf);
            tvPuzzleStatus.setTypeface(tf);
            tvPuzzleTime.setTypeface(tf);
            tvDiff.setTypeface(tf);
            tvDiffOutOff.setTypeface(tf);
            // Status, time and the done mark start blank and are only filled in by
            // LoadDailyPuzzleBitmap once the saved game is loaded.
            tvPuzzleStatus.setText("");
            tvPuzzleTime.setText("");
            ivPuzzleDone.setVisibility(View.GONE);

            // The page's date is currentTime minus position days; position 0 is currentTime's own
            // day.
            Calendar day = Calendar.getInstance();
            day.setTime(currentTime);
            day.add(Calendar.DATE, -position);
            tvDate.setText(Util.getDateString(day.getTime()));

            DayData dayData = null;
            // A slot whose fetch has not finished has a null month key, so equals fails and the
            // page falls through to the fetch branch.
            if(Util.getYYMMString(day.getTime()).equals(monthlyData.getMonthKey())) {
                // Days missing from the document stay null, leaving the page with its defaults and
                // no thumbnail task.
                dayData = monthlyData.getDayData(day.get(Calendar.DATE));
                if(dayData != null) {
                    tvUsers.setText(String.valueOf(dayData.getAttempted()));
                    tvUsersDoneWithHints.setText(String.valueOf(dayData.getDone()));
                    tvUsersDoneWithoutHints.setText(String.valueOf(dayData.getWithoutHints()));
                    tvUsersDoneAverageTime.setText(dayData.getAverageTimeString());
                    tvAverageTimeLabel.setText(getString(R.string.average_time));
                    new LoadDailyPuzzleBitmap((Activity) context, view, dayData).execute();
                    // Only a puzzle string with exactly six colon-separated fields shows its sixth
                    // field in tvDiff.
                    String[] parts = dayData.getPuzzle().split(":");
                    if(parts.length == 6){
                        tvDiff.setText(parts[5]);
                    }
                }
            }
            else if(otherMonthlyData != null && Util.getYYMMString(day.getTime()).equals(otherMonthlyData.getMonthKey())){
                dayData = otherMonthlyData.getDayData(day.get(Calendar.DATE));
                if(dayData != null) {
                    tvUsers.setText(String.valueOf(dayData.getAttempted()));
                    tvUsersDoneWithHints.setText(String.valueOf(dayData.getDone()));
                    tvUsersDoneWithoutHints.setText(String.valueOf(dayData.getWithoutHints()));
                    tvUsersDoneAverageTime.setText(dayData.getAverageTimeString());
                    tvAverageTimeLabel.setText(getString(R.string.average_time));
                    String[] parts = dayData.getPuzzle().split(":");
                    if(parts.length == 6){
                        tvDiff.setText(parts[5]);
                    }
                    new LoadDailyPuzzleBitmap((Activity) context, view, dayData).execute();
                }
            }
            else{
                // Only one fetch runs at a time; while one is pending, the page keeps its
                // placeholder and is rebuilt when that fetch's success calls updateViewPager.
                if(currLoadingMonthKey == null){
                    if(otherMonthlyData == null){
                        // First out-of-month page while the second slot is still null: the slot is
                        // created and filled.
                        otherMonthlyData = new MonthlyData();
                        loadMoreMonthlyPuzzleData(day);
                    }
                    else{
                        // Both slots are in use, so the second slot's contents move into the first
                        // and a new second slot is fetched; the copy shares the day array with the
                        // old slot, which is dropped right after.
                        monthlyData = new MonthlyData(otherMonthlyData);
                        otherMonthlyData = new MonthlyData();
                        loadMoreMonthlyPuzzleData(day);
                    }
                }
            }

            // The loading animation fills the image until the thumbnail task clears it.
            int resId = isNightMode ? R.raw.gif_load_night : R.raw.gif_load;
            Glide.with(DailyFragment.this.context).asGif().load(resId).into(ivPuzzleImage);
            // A final copy so the listener can read it; a null day makes the image ignore touches.
            final DayData fDayData = dayData;
            ivPuzzleImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if(fDayData == null){
                        // Returning false leaves the touch unconsumed, so no press feedback or
                        // click happens for a day without data.
                        return false;
                    }

                    switch (event.getAction()){

                        case MotionEvent.ACTION_DOWN:
                            // Dims the image while it is pressed.
                            v.setAlpha(0.54f);
                            break;
                        case MotionEvent.ACTION_UP:
                            // The bounds are in parent coordinates and the event is in view
                            // coordinates, so the event offset is added to the view's left and
                            // top; a release outside the image is not a click.
                            Rect rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                            if(rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())){
                                if(sound){
                                    v.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                                }
                                // day is this page's own Calendar, so the click sends that page's
                                // date, not the selected one.
                                dailyPuzzleClick(fDayData.getPuzzle(), day.getTime());
                            }
                        // ACTION_UP has no break and falls into this case, so both release and
                        // cancel restore full opacity.
                        case MotionEvent.ACTION_CANCEL:
                            v.setAlpha(1.0f);
                            break;
                    }

                    // Consuming the down event is what makes the later events of the same gesture
                    // reach this listener.
                    return true;
                }
            });

            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            // Matches the strip adapter's count so the positions line up.
            return totalDays;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Treats every page as changed, so notifyDataSetChanged destroys and rebuilds all live
            // pages.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View)object);
        }
    }

    /**
     * Loads a day's saved game off the UI thread and draws the puzzle into a square bitmap, with
     * its cages, boxes, values and marks. It then puts the bitmap in the page and sets the page's
     * time and status. The page view and the DayData passed in receive the result.
     */
    class LoadDailyPuzzleBitmap extends AsyncTask<Void, Void, Bitmap> {

        private Game game;
        private DayData dayData;
        private Puzzle puzzle;
        private boolean isDone;
        private View view;
        /**
         * Held weakly so a pending task does not keep a finished activity alive; both the
         * background step and the post step check it first.
         */
        private final WeakReference<Activity> weakActivity;

        //View Draw fields
        float mainStrokeWidth;
        /**
         * Width and height come from the same dimension in the constructor; the other drawing
         * sizes are filled in doInBackground before getBitmap reads them.
         */
        float height;
        float width;
        float cellSizeInPx;
        int size;
        float pad;

        LoadDailyPuzzleBitmap(Activity activity, View view, DayData dayData) {

            this.view = view;
            this.puzzle = new Puzzle(dayData.getPuzzle());
            this.dayData = dayData;

            weakActivity = new WeakReference<>(activity);

            // Resources are read in the constructor, on the thread that creates the task.
            width = (int) getResources().getDimension(R.dimen._200sdp);
            height = (int) getResources().getDimension(R.dimen._200sdp);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {

            Activity activity = weakActivity.get();
            // Stops early when the activity is gone; the null result still reaches onPostExecute.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }

            size = puzzle.getSize();
            pad = getResources().getDimension(R.dimen._1sdp);
            // The grid is inset by pad on both sides and split evenly. For example, a width of 400
            // px, pad 2 px and size 9 give (400 - 4) / 9 = 44 px cells and a stroke of 44 * 0.025
            // = 1.1 px.
            cellSizeInPx = (width - pad * 2) / size;
            mainStrokeWidth = cellSizeInPx * 0.025f;

            // The saved game supplies the cages, values and marks drawn below, and the time and
            // status shown afterwards.
            game = UserData.loadGame(context, puzzle);

            return getBitmap();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            Activity activity = weakActivity.get();
            // The page is only touched while the activity is alive.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

                ImageView iv = view.findViewById(R.id.DailyFragmentItemImageViewGrid);
                // The loading GIF is cancelled first, so it cannot replace the drawn thumbnail.
                Glide.with(DailyFragment.this.context).clear(iv);
                iv.setImageBitmap(bitmap);
                // A game with no moves leaves the time and status blank.
                if(!game.isNoMoves()) {
                    TextView tvTime = view.findViewById(R.id.DailyFragmentItemTextViewPuzzleTime);
                    tvTime.setText(Util.getTimeString(game.getTime()));
                    if (game.isDone()) {
                        TextView tvStatus = view.findViewById(R.id.DailyFragmentItemTextViewPuzzleStatus);
                        tvStatus.setText(context.getString(R.string.done));
                        view.findViewById(R.id.DailyFragmentItemImageViewPuzzleDone).setVisibility(View.VISIBLE);
                    }
                    else{
                        TextView tvStatus = view.findViewById(R.id.DailyFragmentItemTextViewPuzzleStatus);
                        tvStatus.setText(context.getString(R.string.in_progress));
                    }
                }
            }

            // The bitmap is stored on the day whether or not it was shown.
            dayData.setBitmap(bitmap);
        }

        /**
         * Draws in layers: cell fill, thin cell borders, dashed cage outlines with their sums,
         * thick box borders, then values and marks on top; later layers cover earlier ones.
         */
        Bitmap getBitmap() {

            // width and height are set equal in the constructor, so the bitmap is a square of that
            // side.
            int bitmapSize = (int) Math.min(width, height);
            Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            //Grid fill paint
            Paint gridFillPaint = new Paint();
            gridFillPaint.setColor(ContextCompat.getColor(context, R.color.gameGridCellFill));

            //Grid paint
            Paint gridPaint = new Paint();
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setStrokeWidth(mainStrokeWidth);

            //Cages paint
            Paint cagesPaint = new Paint();
            cagesPaint.setColor(ContextCompat.getColor(context, R.color.gameGridBorder));
            cagesPaint.setStyle(Paint.Style.STROKE);
            // Dashes are four stroke widths long with gaps of two widths, so they scale with the
            // cell size.
            cagesPaint.setPathEffect(new DashPathEffect(new float[]{mainStrokeWidth * 4, mainStrokeWidth * 2}, 0));
            cagesPaint.setStrokeWidth(mainStrokeWidth);

            //Cage value paint
            Paint cageValuePaint = new Paint();
            cageValuePaint.setStyle(Paint.Style.FILL);
            cageValuePaint.setColor(ContextCompat.getColor(context, R.color.gameIndicatorsColor));
            cageValuePaint.setTypeface(tf);
            cageValuePaint.setTextSize(cellSizeInPx * 0.28f);

            //Numbers main paint
            Paint numbersPaint = new Paint();
            numbersPaint.setColor(ContextCompat.getColor(context, R.color.gameMarkColor));
            numbersPaint.setTextSize((int) (cellSizeInPx * 0.65));
            numbersPaint.setTypeface(tf);

            //Marks paint
            Paint marksPaint = new Paint();
            marksPaint.setColor(ContextCompat.getColor(context, R.color.gameMarkSmallColor));
            marksPaint.setTextSize((int) (cellSizeInPx * 0.25));
            marksPaint.setTypeface(tf);

            Rect bounds1 = new Rect();
            // Heights of the digits as drawn, used to place marks and sums vertically.
            marksPaint.getTextBounds("1234567890", 0, 10, bounds1);
            int noteFontHeight = bounds1.height();

            Rect bounds2 = new Rect();
            cageValuePaint.getTextBounds("8", 0, 1, bounds2);
            int cageFontHeight = bounds2.height();

            // Width of one mark character; marks are laid out on this fixed pitch.
            float noteCharWidth = marksPaint.measureText("8");
            //Draw main grid
            canvas.drawRect(pad, pad, pad + size * cellSizeInPx, pad + size * cellSizeInPx, gridFillPaint);
            //Draw small rects
            gridPaint.setColor(ContextCompat.getColor(context, R.color.gameGridBorderSoft));
            // Each cell gets its own thin border, so shared edges are drawn twice.
            for (int row = 0; row < size; row++) {
                for (int col = 0; col < size; col++) {
                    canvas.drawRect(pad + col * cellSizeInPx, pad + row * cellSizeInPx,pad + (col + 1) * cellSizeInPx, pad + (row + 1) * cellSizeInPx, gridPaint);
                }
            }
            // Switches the same paint to the stronger colour and double width for the box borders
            // drawn after the cages.
            gridPaint.setColor(ContextCompat.getColor(context, R.color.gameGridBorder));
            gridPaint.setStrokeWidth(mainStrokeWidth * 2);
            //Draw cages
            ArrayList<Integer>[] cages = game.getCagesPaths();
            int[] cagesValues = game.getCagesValues();
            int[][] cagesIndexes = game.getCagesIndexMap();
            // Cage outlines sit cagePad inside the cell edges, clear of the grid lines.
            float cagePad = cellSizeInPx * 0.07f;
            // Each cage outline is the union of inset rectangles built in three passes: rows,
            // columns, then two-by-two blocks. It is stroked once, so inner edges vanish.
            for (int i = 0; i < cages.length; i++) {
                ArrayList<Integer> cage = cages[i];
                int minR = size, minC = size, maxR = 0, maxC = 0;
                Path p = new Path();
                int prevR = -1, prevC = -1;
                // Cells grouped by column number, each list in cage-list order.
                ArrayList<Integer>[] arr = new ArrayList[9];
                for (int j = 0; j < cage.size(); j++) {
                    int r = cage.get(j) / size;
                    int c = cage.get(j) % size;
                    Path p1 = new Path();
                    float rp;
                    float lp;
                    // Row pass: a cell's right inset is 0 only when the next cell in the list is
                    // directly to its right, and its left inset is 0 only when the previous one is
                    // directly to its left, so only consecutive entries that are horizontal
                    // neighbours join. For example, with size 9 the entries 10 and 11 are row 1,
                    // columns 1 and 2; the first gets rp 0 and the second lp 0, so both rectangles
                    // meet at pad + 2 * cellSizeInPx.
                    if(j+1 < cage.size()) {
                        int nr = cage.get(j+1) / size;
                        if(nr == r) {
                            int nc = cage.get(j + 1) % size;
                            if (nc == c + 1) {
                                rp = 0;
                            } else {
                                rp = cagePad;
                            }
                        } else {
                            rp = cagePad;
                        }
                    } else {
                        rp = cagePad;
                    }
                    if(j != 0) {
                        if(prevR == r) {
                            if (c == prevC + 1) {
                                lp = 0;
                            } else {
                                lp = cagePad;
                            }
                        } else {
                            lp = cagePad;
                        }
                    } else {
                        lp = cagePad;
                    }
                    // Every rectangle keeps the cagePad inset at top and bottom in this pass;
                    // vertical joins come from the next pass.
                    p1.moveTo(pad + c * cellSizeInPx + lp, pad + r * cellSizeInPx + cagePad);
                    p1.lineTo(pad + (c + 1) * cellSizeInPx - rp, pad + r * cellSizeInPx + cagePad);
                    p1.lineTo(pad + (c + 1) * cellSizeInPx - rp, pad + (r + 1) * cellSizeInPx - cagePad);
                    p1.lineTo(pad + c * cellSizeInPx + lp, pad + (r + 1) * cellSizeInPx - cagePad);
                    p1.close();
                    p.op(p1, Path.Op.UNION);
                    prevR = r;
                    prevC = c;
                    if(arr[c] == null){
                        arr[c] = new ArrayList<>();
                    }
                    arr[c].add(cage.get(j));
                    // The bounds limit the two-by-two scan below to the cage's bounding box.
                    if(r < minR){
                        minR = r;
                    }
                    if(r > maxR){
                        maxR = r;
                    }
                    if(c < minC){
                        minC = c;
                    }
                    if(c > maxC){
                        maxC = c;
                    }
                }
                // Column pass: in each column's list, the bottom inset is 0 when the next entry is
                // the row below, and the top inset is 0 when the previous entry, held in prevR, is
                // the row above, so vertically adjacent cells join. Left and right keep cagePad.
                for (int m = 0; m < arr.length; m++) {
                    if(arr[m] == null){
                        continue;
                    }
                    for (int j = 0; j < arr[m].size(); j++) {
                        int r = arr[m].get(j) / size;
                        int c = arr[m].get(j) % size;
                        Path p1 = new Path();
                        float bp;
                        float tp;
                        if(j+1 < arr[m].size()) {
                            int nr = arr[m].get(j+1) / size;
                            if(nr == r + 1) {
                                bp = 0;
                            } else {
                                bp = cagePad;
                            }
                        } else {
                            bp = cagePad;
                        }
                        // For j = 0, prevR still holds a row from earlier work, but that branch
                        // ignores it and uses cagePad.
                        if(j != 0) {
                            if(prevR + 1 == r) {
                                tp = 0;
                            } else {
                                tp = cagePad;
                            }
                        } else {
                            tp = cagePad;
                        }
                        p1.moveTo(pad + c * cellSizeInPx + cagePad, pad + r * cellSizeInPx + tp);
                        p1.lineTo(pad + (c + 1) * cellSizeInPx - cagePad, pad + r * cellSizeInPx + tp);
                        p1.lineTo(pad + (c + 1) * cellSizeInPx - cagePad, pad + (r + 1) * cellSizeInPx - bp);
                        p1.lineTo(pad + c * cellSizeInPx + cagePad, pad + (r + 1) * cellSizeInPx - bp);
                        p1.close();
                        p.op(p1, Path.Op.UNION);
                        prevR = r;
                    }
                }
                // Where a horizontal strip meets a vertical strip inside a two-by-two block of the
                // same cage, a small gap of cagePad remains at the shared corner. A rectangle over
                // the whole block, inset only on its outside, fills it.
                for (int r = minR; r < maxR; r++) {
                    for (int c = minC; c < maxC; c++) {
                        if (cagesIndexes[r][c] == i && cagesIndexes[r + 1][c + 1] == i && cagesIndexes[r][c + 1] == i && cagesIndexes[r + 1][c] == i) {
                            Path p1 = new Path();
                            p1.moveTo(pad + c * cellSizeInPx + cagePad, pad + r * cellSizeInPx + cagePad);
                            p1.lineTo(pad + (c + 2) * cellSizeInPx - cagePad, pad + r * cellSizeInPx + cagePad);
                            p1.lineTo(pad + (c + 2) * cellSizeInPx - cagePad, pad + (r + 2) * cellSizeInPx - cagePad);
                            p1.lineTo(pad + c * cellSizeInPx + cagePad, pad + (r + 2) * cellSizeInPx - cagePad);
                            p1.close();
                            p.op(p1, Path.Op.UNION);
                        }
                    }
                }
                // Stroking the union draws only its outline, dashed.
                canvas.drawPath(p, cagesPaint);
                // The sum goes at the top-left of the cage's first listed cell; rs is its row and
                // re its column.
                int rs = cage.get(0) / size;
                int re = cage.get(0) % size;
                String str = String.valueOf(cagesValues[i]);
                float sWidth = cageValuePaint.measureText(str);
                // A box in the cell fill colour is painted behind the sum first, so the dashed
                // outline does not run through the digits.
                canvas.drawRect(pad + re * cellSizeInPx + mainStrokeWidth / 2, pad + rs * cellSizeInPx + mainStrokeWidth / 2, pad + re * cellSizeInPx + 1.3f * cagePad + sWidth, pad + rs * cellSizeInPx + 1.7f * cagePad + cageFontHeight, gridFillPaint);
                canvas.drawText(str, pad + re * cellSizeInPx + 0.7f * cagePad, pad + rs * cellSizeInPx + cagePad + cageFontHeight, cageValuePaint);
            }
            //Draw large rects
            for(int i = 0; i < size / puzzle.getSquareRowSize(); i++){
                for(int j = 0; j < size / puzzle.getSquareColSize(); j++){
                    // Box borders use the thicker paint; each box is getSquareColSize cells wide
                    // and getSquareRowSize cells high. For example, size 9 with both sizes 3 gives
                    // three rows of three boxes, each 3 cells on a side.
                    canvas.drawRect(pad + j * (cellSizeInPx * puzzle.getSquareColSize()), pad + i * (cellSizeInPx * puzzle.getSquareRowSize()),
                            pad + (j + 1) * (cellSizeInPx * puzzle.getSquareColSize()), pad + (i + 1) * (cellSizeInPx * puzzle.getSquareRowSize()), gridPaint);
                }
            }
            //Draw cell values
            String value;
            float valueWidth;
            // j is the row and k the column.
            for(int j = 0; j < size; j++){
                for(int k = 0; k < size; k++){
                    value = game.getValueString(j, k);
                    if(value != null){
                        // A regular-mode cell shows one large centred value; other cells show
                        // their marks as small digits.
                        if(game.isRegularMode(j, k)){
                            valueWidth = numbersPaint.measureText(value);
                            // Centred horizontally by half the measured width; the baseline sits
                            // cageFontHeight below the cell's centre.
                            canvas.drawText(value, pad + cellSizeInPx * (k + 0.5f) - valueWidth/2, pad + cellSizeInPx * (j + 0.5f) + cageFontHeight, numbersPaint);
                        }
                        else{
                            // Marks are sorted before layout, so their order comes from
                            // CombinationsUtil.sort.
                            value = CombinationsUtil.sort(value);
                            float halfCharWidth = noteCharWidth / 2.0f;
                            // startX places one character centred in the cell; the cases below
                            // shift each row's start left so that a row of up to five marks is
                            // centred.
                            float startX = pad + cellSizeInPx * (k + 0.5f) - halfCharWidth;
                            float startY = cellSizeInPx * (j + 0.5f) + noteFontHeight / 2.0f + pad;
                            float rowGap = noteFontHeight / 4.0f;
                            float halfRowGap = rowGap / 2.0f;
                            // x1 starts the first row of marks, x2 the second
                            float x1 = startX;
                            float x2 = startX;
                            // Up to five marks form one row; six to nine form two, with five in
                            // the first row, and startY is raised by half a line and half a gap so
                            // the pair is centred. For example, with seven marks the first row
                            // starts 5 half-widths left of centre, so its five characters span the
                            // centre, and the second row starts 2 half-widths left of centre, so
                            // its two characters do too. One mark keeps startX.
                            switch (value.length()) {
                                case 9:
                                    x1 = startX - 4 * halfCharWidth;
                                    x2 = startX - 3 * halfCharWidth;
                                    startY -= noteFontHeight / 2.0f + halfRowGap;
                                    break;
                                case 8:
                                    x1 = startX - 4 * halfCharWidth;
                                    x2 = startX - 2 * halfCharWidth;
                                    startY -= noteFontHeight / 2.0f + halfRowGap;
                                    break;
                                case 7:
                                    x1 = startX - 4 * halfCharWidth;
                                    x2 = startX - halfCharWidth;
                                    startY -= noteFontHeight / 2.0f + halfRowGap;
                                    break;
                                case 6:
                                    x1 = startX - 4 * halfCharWidth;
                                    startY -= noteFontHeight / 2.0f + halfRowGap;
                                    break;
                                case 5:
                                    x1 = startX - 4 * halfCharWidth;
                                    break;
                                case 4:
                                    x1 = startX - 3 * halfCharWidth;
                                    break;
                                case 3:
                                    x1 = startX - noteCharWidth;
                                    break;
                                case 2:
                                    x1 = startX - halfCharWidth;
                                    break;
                            }
                            // x3 would start a third row, from index 10 on.
                            float x3 = startX;
                            float x;
                            float y;
                            String s;
                            // index / 5 picks the row and index % 5 the column within it; each row
                            // lies a font height plus a quarter-height gap below the one before.
                            for (int index = 0; index < value.length(); index++){
                                s = String.valueOf(value.charAt(index));
                                if(index / 5 == 1){
                                    x = x2;
                                }
                                else if(index / 5 == 2){
                                    x = x3;
                                }
                                else{
                                    x = x1;
                                }
                                x += (index % 5) * noteCharWidth;
                                y = startY + (index / 5) * (noteFontHeight + rowGap);
                                canvas.drawText(s, x, y, marksPaint);
                            }
                        }
                    }
                }
            }

            return bitmap;
        }
    }

    /**
     * Fetches currentTime's month document into monthlyData. currLoadingMonthKey is set while the
     * request is pending and cleared when it succeeds or fails.
     */
    private void loadMonthlyPuzzleData(Calendar calendar){

        // The passed calendar is reset to currentTime, so only its instance is used, not its date.
        calendar.setTime(currentTime);
        String monthKey = Util.getYYMMString(calendar.getTime());
        // Marks a fetch as pending, so pages for other months do not start one until this one
        // finishes.
        currLoadingMonthKey = monthKey;
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // One document per month in a collection named after the level's tag; its fields are named
        // by day number.
        firestore.collection("daily_" + Level.LEVELS_TAGS[levelIndex]).document(monthKey).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot snapshot) {

                // Days 1 to 31 are tried; absent fields give null and leave that day empty.
                for (int i = 1; i <= 31; i++) {
                    DayData dayData = snapshot.get(String.valueOf(i), DayData.class);
                    if(dayData != null){
                        monthlyData.addDayData(i, dayData);
                    }
                }
                // The key is only set after the days are stored, so pages never match the slot
                // before its data is there.
                monthlyData.setMonthKey(monthKey);
                currLoadingMonthKey = null;
                // Rebuilds all pages, so those built while loading now show their day.
                updateViewPager();
            }
        }).addOnFailureListener(e -> currLoadingMonthKey = null);
    }

    /**
     * Fetches the given day's month into otherMonthlyData. A repeat request for the month already
     * loading is ignored. A failed request clears currLoadingMonthKey, so a later page asks again.
     */
    private void loadMoreMonthlyPuzzleData(Calendar calendar){

        // The key comes from the given day, not from currentTime.
        String monthKey = Util.getYYMMString(calendar.getTime());
        if(currLoadingMonthKey != null && currLoadingMonthKey.equals(monthKey)){
            return;
        }
        currLoadingMonthKey = monthKey;
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        firestore.collection("daily_" + Level.LEVELS_TAGS[levelIndex]).document(monthKey).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot snapshot) {

                for (int i = 1; i <= 31; i++) {
                    DayData dayData = snapshot.get(String.valueOf(i), DayData.class);
                    if(dayData != null){
                        // Fills the slot that instantiateItem created or reset before calling
                        // here.
                        otherMonthlyData.addDayData(i, dayData);
                    }
                }
                otherMonthlyData.setMonthKey(monthKey);
                currLoadingMonthKey = null;
                // Rebuilding the pages also lets a page for a further month start the next fetch,
                // since the pending key is now clear.
                updateViewPager();
            }
        }).addOnFailureListener(e -> currLoadingMonthKey = null);
    }

    /**
     * Holds one month's days, indexed by day of month from 1 to 31, plus the month key it was
     * filled for; the key stays null until a fetch succeeds.
     */
    private class MonthlyData{

        DayData[] data;
        String monthKey;

        MonthlyData(){

            data = new DayData[31];
        }

        /**
         * Shares the same day array rather than copying it.
         */
        MonthlyData(MonthlyData md){

            this.data = md.data;
            this.monthKey = md.monthKey;
        }

        /**
         * day must be 1 to 31; day 1 maps to slot 0.
         */
        void addDayData(int day, DayData dayData){

            data[day - 1] = dayData;
        }

        DayData getDayData(int day){

            return data[day - 1];
        }

        void setMonthKey(String monthKey){

            this.monthKey = monthKey;
        }

        String getMonthKey(){

            return monthKey;
        }
    }

    /**
     * Strip of day buttons sharing the pager's positions. Each shows its day's date and an icon
     * for the saved status, and the selected day uses the selected backgrounds.
     */
    class BottomNavigationBarAdapter extends RecyclerView.Adapter<BottomNavigationBarAdapter.ViewHolder> {

        LayoutInflater inflater;
        NavigationBarClick navigationBarClick;

        public BottomNavigationBarAdapter() {
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public BottomNavigationBarAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = inflater.inflate(R.layout.fragment_daily_bottom_navigation_item, parent, false);
            return new BottomNavigationBarAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BottomNavigationBarAdapter.ViewHolder holder, final int position) {

            // Applied on every bind, so recycled items follow the current sound preference.
            if (sound) {
                holder.itemView.setSoundEffectsEnabled(true);
            } else {
                holder.itemView.setSoundEffectsEnabled(false);
            }

            holder.textViewDate.setTypeface(tf);

            // Same date arithmetic as the pager pages, so item p and page p show the same day.
            Calendar day = Calendar.getInstance();
            day.setTime(currentTime);
            day.add(Calendar.DATE, -position);

            holder.textViewDate.setText(Util.getDDMMString(day.getTime()));
            if(position == selectedPosition){
                // The status array is indexed in reverse of the pager: position 0 (newest day)
                // reads the last entry and the oldest day reads entry 0. For example, with
                // totalDays = 10, position 0 reads index 9. Done selects the success background
                // and check icon, started the pause icon, and anything else the play icon.
                if(puzzlesStatuses[totalDays - position - 1] == UserData.DAILY_STATUS_DONE){
                    holder.imageViewStatus.setBackgroundResource(R.drawable.background_oval_success_selected);
                }
                else {
                    holder.imageViewStatus.setBackgroundResource(R.drawable.background_oval_daily_selected);
                }
            }
            else{
                if(puzzlesStatuses[totalDays - position - 1] == UserData.DAILY_STATUS_DONE){
                    holder.imageViewStatus.setBackgroundResource(R.drawable.background_oval_success);
                }
                else {
                    holder.imageViewStatus.setBackgroundResource(R.drawable.background_oval_daily);
                }
            }
            if(puzzlesStatuses[totalDays - position - 1] == UserData.DAILY_STATUS_STARTED){
                holder.imageViewStatus.setImageResource(R.drawable.ic_pause);
            }
            else if(puzzlesStatuses[totalDays - position - 1] == UserData.DAILY_STATUS_DONE){
                holder.imageViewStatus.setImageResource(R.drawable.ic_mark_white);
            }
            else {
                holder.imageViewStatus.setImageResource(R.drawable.ic_play);
            }
        }

        @Override
        public int getItemCount() {
            return totalDays;
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView imageViewStatus;
            TextView textViewDate;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                textViewDate = itemView.findViewById(R.id.DailyFragmentBottomNavItemTextView);
                imageViewStatus = itemView.findViewById(R.id.DailyFragmentBottomNavItemImageView);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if(navigationBarClick != null) {
                    // Reports the item's current adapter position, which the fragment passes to
                    // the pager.
                    navigationBarClick.onNavigationBarClick(v, getAdapterPosition());
                }
            }
        }

        public void setNavigationBarClick(NavigationBarClick navigationBarClick) {
            this.navigationBarClick = navigationBarClick;
        }
    }

    /**
     * Callback from strip item taps to the fragment.
     */
    interface NavigationBarClick{
        void onNavigationBarClick(View view, int position);
    }

    /**
     * Implemented by the host activity to open a daily puzzle, given its puzzle string and date.
     */
    interface DailyPuzzleClick{
        void onDailyPuzzleClick(String puzzle, Date date);
    }
}
