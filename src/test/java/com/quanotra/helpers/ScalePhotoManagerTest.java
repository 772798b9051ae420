/*
 * Tests three things in the photo scaler: its sample-size choice on faked image bounds, its
 * power-of-two check, and the size readPhoto returns when decoding the bundled 180x320 background
 * for various targets.
 */
package com.quanotra.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quanotra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScalePhotoManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only outWidth and outHeight are set, as if the bounds had been decoded, so no image is read.
     */
    private static int sampleSize(int width, int height, int maxWidth, int maxHeight, float angle) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return ScalePhotoManager.calculateInSampleSize(options, maxWidth, maxHeight, angle);
    }

    /** The size readPhoto gives the 180x320 background for the given target. */
    private String read(int width, int height) {
        Bitmap bitmap = ScalePhotoManager.readPhoto(context, R.drawable.bg1, width, height);
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void sampleSizeFitsBothSides() {
        // The expected value is the smallest whole factor that brings both sides within the
        // limits. For 3000x2000 into 1080x1920, a factor of 2 leaves 1500 > 1080, and 3 gives
        // 1000x667.
        assertEquals(1, sampleSize(1080, 1920, 1080, 1920, 0));
        assertEquals(3, sampleSize(3000, 2000, 1080, 1920, 0));
        assertEquals(3, sampleSize(1000, 3000, 720, 1280, 0));
        // Turned a quarter, a landscape image is measured with its sides swapped.
        assertEquals(2, sampleSize(3000, 2000, 1080, 1920, 90));
        assertEquals(3, sampleSize(3000, 2000, 2000, 1000, 270));
    }

    @Test
    public void powersOfTwo() {
        assertTrue(ScalePhotoManager.isPowerOfTwo(1));
        assertTrue(ScalePhotoManager.isPowerOfTwo(16));
        assertFalse(ScalePhotoManager.isPowerOfTwo(12));
        // Zero and negative numbers are not powers of two.
        assertFalse(ScalePhotoManager.isPowerOfTwo(0));
        assertFalse(ScalePhotoManager.isPowerOfTwo(-4));
    }

    @Test
    public void readPhotoScalesToTheTargetWidth() {
        // Every result keeps the 9:16 shape, with the width rounded to a whole pixel. For example,
        // a height of 60 gives a width of 33.75, stored as 34.
        assertEquals("405x720", read(720, 1280));
        assertEquals("180x320", read(180, 320));
        assertEquals("56x100", read(100, 320));
        assertEquals("180x320", read(200, 320));
        assertEquals("101x180", read(180, 300));
        // A sample size of 3 rounds up to 4, giving 45x80 before scaling.
        assertEquals("34x60", read(60, 107));
    }
}
