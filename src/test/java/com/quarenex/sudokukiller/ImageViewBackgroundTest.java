/*
 * Renders an ImageViewBackground offscreen with Robolectric's native graphics and checks the
 * colours of its pixels. The draw helper gives the view a fixed 100x20 size, sets max and
 * progress, and draws it into a bitmap. The test then samples pixels inside and outside the
 * expected filled width.
 */
package com.quarenex.sudokukiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewBackgroundTest {

    /**
     * The view needs measure and layout with exact sizes before draw; otherwise it has no width to
     * fill.
     */
    private Bitmap draw(int progress, int max) {
        ImageViewBackground view = new ImageViewBackground(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        view.setMax(max);
        view.setProgress(progress);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 20);
        Bitmap bitmap = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void fillsToProgressAndWholeWhenFull() {
        Context context = RuntimeEnvironment.getApplication();
        int progressColor = ContextCompat.getColor(context, R.color.colorProgress);
        // 1 of 4 fills 25 of the 100 pixels, so x=10 falls inside the fill and x=60 falls outside
        // it.
        Bitmap quarter = draw(1, 4);
        assertEquals(progressColor, quarter.getPixel(10, 10));
        assertNotEquals(progressColor, quarter.getPixel(60, 10));
        // At full progress the far end is drawn in the secondary colour instead of the progress
        // colour.
        assertEquals(ContextCompat.getColor(context, R.color.secondary), draw(4, 4).getPixel(90, 10));
        // Zero progress draws no progress colour even at the left edge.
        assertNotEquals(progressColor, draw(0, 4).getPixel(10, 10));
    }
}
