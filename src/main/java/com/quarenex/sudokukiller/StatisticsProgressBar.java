/*
 * A progress bar that paints a filled bitmap whose width is proportional to current over maximum,
 * with the two numbers as centered text on top. Values can be set before or after layout:
 * setProgress only stores them until the view has a size, and onSizeChanged redraws once it does,
 * so either order ends in one correct draw.
 */
package com.quarenex.sudokukiller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public class StatisticsProgressBar extends FrameLayout {
    private ImageView imageViewBackground;
    private TextView textViewProgress;
    private int currProgress, maxProgress;

    public StatisticsProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        boolean isRTL = getResources().getBoolean(R.bool.is_right_to_left);

        imageViewBackground = new ImageView(context);
        imageViewBackground.setBackgroundResource(R.drawable.background_statistics_progress_bar);
        imageViewBackground.setClipToOutline(true);

        // The bitmap is aligned to the end edge in right-to-left layouts, so the fill grows from
        // the right.
        if (isRTL){
            imageViewBackground.setScaleType(ImageView.ScaleType.FIT_END);
        } else {
            imageViewBackground.setScaleType(ImageView.ScaleType.FIT_START);
        }

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        addView(imageViewBackground, params);

        textViewProgress = new TextView(context);
        textViewProgress.setTypeface(Util.getMainTypeface(context));
        textViewProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._10sdp));
        textViewProgress.setTextColor(ContextCompat.getColor(context, R.color.onSurface));
        textViewProgress.setGravity(Gravity.CENTER);

        addView(textViewProgress);
    }

    void setProgress(int currProgress, int maxProgress){
        this.currProgress = currProgress;
        this.maxProgress = maxProgress;
        // Before layout the width and height are 0, and drawing waits for onSizeChanged.
        if (getWidth() != 0 && getHeight() != 0){
            initUI();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!(w == 0 || h == 0))
            initUI();
    }

    private void initUI() {
        boolean isRTL = getResources().getBoolean(R.bool.is_right_to_left);

        // Fill width scales the view width by the ratio, e.g. width 300 with progress 3 of 9 gives
        // (int)(300 * 0.333...) = 100 pixels.
        int progressLayoutWidth = (int) (getWidth() * ((float) currProgress / maxProgress));
        Bitmap backgroundBitmap;
        // A zero width skips createBitmap, which rejects zero dimensions, and clears the image
        // instead.
        if (progressLayoutWidth != 0) {
            backgroundBitmap = Bitmap.createBitmap(progressLayoutWidth, getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(backgroundBitmap);
            canvas.drawColor(ContextCompat.getColor(getContext(), R.color.colorInProgress));
            imageViewBackground.setImageBitmap(backgroundBitmap);
        } else {
            imageViewBackground.setImageBitmap(null);
        }
        String progressText;
        if (isRTL){
            // In right-to-left layouts the numbers are written maximum first, e.g. "9/3" for 3 of
            // 9.
            progressText = maxProgress + "/" + currProgress;
        } else {
            progressText = currProgress + "/" + maxProgress;
        }

        textViewProgress.setText(progressText);
    }
}
