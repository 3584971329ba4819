/*
 * Shows an image on a rounded surface background, with a progress bar painted over it. setMax and
 * setProgress store the ratio, and onDraw fills a strip in proportion to it. Once progress reaches
 * max, the whole view is filled in the secondary colour instead.
 */
package com.quarenex.sudokukiller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

public class ImageViewBackground extends AppCompatImageView {

    private Context context;
    private Paint paint;
    private int max, progress;

    public ImageViewBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setBackgroundResource(R.drawable.background_round_rect_surface);
        // Clips drawing to the rounded background outline.
        setClipToOutline(true);
        paint = new Paint();
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero progress or max draws nothing, which also avoids dividing by zero.
        if(progress != 0 && max != 0) {
            // For example, a width of 200 with progress 3 of 12 gives a 50 px strip.
            float leftSize = (float) (getWidth() * progress) / max;
            if (progress < max) {
                paint.setColor(ContextCompat.getColor(context, R.color.colorProgress));
                // In right-to-left layouts the strip grows from the right edge.
                if(getResources().getBoolean(R.bool.is_right_to_left)) {
                    canvas.drawRect(getWidth() - leftSize, 0, getWidth(), getHeight(), paint);
                } else {
                    canvas.drawRect(0, 0, leftSize, getHeight(), paint);
                }
            } else {
                paint.setColor(ContextCompat.getColor(context, R.color.secondary));
                canvas.drawPaint(paint);
            }
        }
    }
}
