/*
 * Shows the levels as a carousel ViewPager with previous and next buttons and a title for the
 * centred level, and reports a tapped level to the hosting activity through OnLevelClick. onAttach
 * requires the host to implement OnLevelClick, and sound settings are read from it cast to
 * MainActivity. The shown page is tracked in currLevelsPage by both the buttons and the page
 * listener, stored on pause and selected again when the view is next built. MainPagerAdapter
 * inflates each page with an animated level image, and CarouselEffectTransformer shrinks, shifts
 * and layers pages by their distance from the centre.
 */
package com.quarenex.sudokukiller;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

public class MainFragment extends Fragment {

    View view;
    private ViewPager viewPager;
    private ImageButton buttonBack;
    private ImageButton buttonNext;
    private TextView textViewLevelTitle;

    private Context context;
    Typeface tf;

    private Level[] levels;
    private OnLevelClick levelClick;

    /**
     * Index of the centred level page, from 0 to maxLevelsPage - 1; the buttons change it before
     * scrolling and onPageSelected sets it again.
     */
    private int currLevelsPage;
    private int maxLevelsPage;

    public interface OnLevelClick {
        void onLevelClick(int levelPos);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;

        levels = Level.Levels;

        init();
        initTypeface();
        initLevelsViewPager();

        setSound();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host activity does not implement OnLevelClick.
        levelClick = (OnLevelClick) context;
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();

        setSound();
    }

    /**
     * Saves the centred level so initLevelsViewPager can return to it next time the view is
     * created.
     */
    @Override
    public void onPause() {
        UserData.setLastLevel(context, currLevelsPage);

        super.onPause();
    }

    private void init() {
        buttonBack = view.findViewById(R.id.MainFragmentImageButtonBack);
        buttonNext = view.findViewById(R.id.MainFragmentImageButtonNext);
        textViewLevelTitle = view.findViewById(R.id.MainFragmentTextViewLevelTitle);
        viewPager = view.findViewById(R.id.MainFragmentViewPager);

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last page; for example with 5 levels, next does nothing once
                // currLevelsPage is 4.
                if (currLevelsPage >= maxLevelsPage - 1) return;

                viewPager.setCurrentItem(++currLevelsPage, true);
            }
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first page, so the index never goes below 0.
                if (currLevelsPage <= 0) return;

                viewPager.setCurrentItem(--currLevelsPage, true);
            }
        });
    }

    private void initTypeface() {
        tf = Util.getMainTypeface(context);
        textViewLevelTitle.setTypeface(tf);
    }

    private void initLevelsViewPager() {
        // With clipping off and a small page margin, parts of neighbouring pages show beside the
        // centred one, and up to 3 pages each side are kept alive so the carousel effect can draw
        // them.
        viewPager.setClipChildren(false);
        viewPager.setPageMargin((int) getResources().getDimension(R.dimen._8sdp));
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(false, new CarouselEffectTransformer(context));

        currLevelsPage = 0;
        maxLevelsPage = levels.length;

        MainPagerAdapter adapter = new MainPagerAdapter(getContext());

        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The edge button is hidden at the first or last page and the other one shown, and
                // both show in between. With a single level, both are hidden.
                if (position == maxLevelsPage - 1) {
                    setButtonEnabled(buttonNext, false);
                    setButtonEnabled(buttonBack, position > 0);
                } else if (position == 0) {
                    setButtonEnabled(buttonBack, false);
                    setButtonEnabled(buttonNext, true);
                } else {
                    setButtonEnabled(buttonBack, true);
                    setButtonEnabled(buttonNext, true);
                }

                currLevelsPage = position;

                updateCurrLevelInfo();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Reopens at the level saved in onPause; moving to another page fires onPageSelected,
        // which updates the title and buttons.
        int whichLevel = UserData.getLastLevel(context);
        viewPager.setCurrentItem(whichLevel);

        // Page 0 is already selected, so setCurrentItem does not fire onPageSelected and the title
        // and back button have to be set here.
        if (whichLevel == 0) {
            updateCurrLevelInfo();
            setButtonEnabled(buttonBack, false);
        }
    }

    /**
     * Hidden buttons become INVISIBLE rather than GONE, so they keep their space and the layout
     * does not shift.
     */
    private void setButtonEnabled(View button, boolean enable) {
        if (enable) {
            button.setVisibility(View.VISIBLE);
            button.setEnabled(true);
        } else {
            button.setVisibility(View.INVISIBLE);
            button.setEnabled(false);
        }
    }

    // for current level
    private void updateCurrLevelInfo() {
        // Reads the title of the level at currLevelsPage, so that index must already be within
        // levels.
        String level = levels[currLevelsPage].getTitle(context);
        textViewLevelTitle.setText(level);
    }

    private void clickLevel(int position) {
        levelClick.onLevelClick(position);
    }

    /**
     * Called from onViewCreated and onResume; it depends on the host being MainActivity.
     */
    private void setSound() {
        boolean sound = ((MainActivity) context).isSound();

        if (sound) {
            buttonNext.setSoundEffectsEnabled(true);
            buttonBack.setSoundEffectsEnabled(true);
        } else {
            buttonNext.setSoundEffectsEnabled(false);
            buttonBack.setSoundEffectsEnabled(false);
        }
    }

    // pager adapter
    private class MainPagerAdapter extends PagerAdapter {

        /**
         * Read once when the adapter is created, so night-mode changes show only in a newly built
         * adapter.
         */
        private boolean isNightMode;
        private Context context;

        MainPagerAdapter(Context context) {
            isNightMode = Util.isNightMode(context);
            this.context = context;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.main_view_pager_item, container,
                    false);

            // opens the level on click
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        // Consuming ACTION_DOWN keeps the later events of the gesture coming here;
                        // the page dims while pressed.
                        case MotionEvent.ACTION_DOWN:
                            v.setAlpha(0.7f);
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            break;
                        case MotionEvent.ACTION_UP:
                            Rect hitRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                            // Event coordinates are relative to the page, so adding its left and
                            // top turns them into parent coordinates to compare with the page
                            // bounds; a finger lifted outside the page does not count as a click.
                            if (hitRect.contains(v.getLeft() + (int) event.getX(),
                                    v.getTop() + (int) event.getY())) {
                                if (((MainActivity) context).isSound()) {
                                    v.playSoundEffect(SoundEffectConstants.CLICK);
                                }

                                clickLevel(position);
                            }
                            break;
                        // Other actions, such as moves, are consumed and leave the page dimmed;
                        // only ACTION_UP and ACTION_CANCEL reach the alpha reset.
                        default:
                            return true;
                    }
                    v.setAlpha(1);
                    return true;
                }
            });

            ImageView imageView = view.findViewById(R.id.MainFragmentViewPagerItemImageView);
            // The position is stored in the image's tag.
            imageView.setTag(position);

            int resId = levels[position].getImageResId(isNightMode);

            Glide.with(context).asGif().load(resId).into(imageView);
            imageView.setClipToOutline(true);

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position,
                                @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return levels.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        /**
         * Returning POSITION_NONE makes the pager drop and recreate every page whenever the
         * adapter reports a data change.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    // effect on viewpager pages scrolling
    private class CarouselEffectTransformer implements ViewPager.PageTransformer {
        private int maxTranslateOffsetX;
        private ViewPager viewPager;

        CarouselEffectTransformer(Context context) {
            maxTranslateOffsetX = (int) context.getResources().getDimension(R.dimen._180sdp);
        }

        /**
         * Scales each page by how far its centre is from the pager's centre. For example, with a
         * 1000 px pager, a 600 px page whose left is 800 px into the visible area has its centre
         * at 1100, offsetX 600, offsetRate 600 * 0.5 / 1000 = 0.3 and scale 0.7, and it is pulled
         * 0.3 of maxTranslateOffsetX toward the centre.
         */
        @Override
        public void transformPage(@NonNull View view, float position) {
            // The pager is taken from the first page's parent because the constructor receives
            // only a context.
            if (viewPager == null) {
                viewPager = (ViewPager) view.getParent();
            }

            int leftInScreen = view.getLeft() - viewPager.getScrollX();
            int centerXInViewPager = leftInScreen + view.getMeasuredWidth() / 2;
            int offsetX = centerXInViewPager - viewPager.getMeasuredWidth() / 2;
            float offsetRate = offsetX * 0.5f / viewPager.getMeasuredWidth();
            float scaleFactor = 1 - Math.abs(offsetRate);

            if (scaleFactor > 0) {
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setTranslationX(-maxTranslateOffsetX * offsetRate);
                ViewCompat.setElevation(view, 0.0f);
            }

            // Elevation equals the scale factor, so the centred page, at scale 1, is drawn above
            // its smaller neighbours.
            ViewCompat.setElevation(view, scaleFactor);
        }
    }
}
