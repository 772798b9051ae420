/*
 * Drives the live wallpaper's engine directly: it draws single frames into a bitmap, advances the
 * main looper to run the animation, calls update at the scale and fade limits, and feeds touch
 * events. The engine reads its options from the same shared preferences the test edits, so a
 * changed option shows in the next frame or tick.
 */
package com.quanotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperServiceTest {

    private final WallpaperService service = Robolectric.buildService(WallpaperService.class).create().get();
    private final WallpaperService.CubeEngine engine = (WallpaperService.CubeEngine) service.onCreateEngine();
    private final SharedPreferences prefs = service.getSharedPreferences(WallpaperService.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

    /**
     * Returns the top-left pixel of a 320x480 frame, which the tests treat as the background
     * colour.
     */
    private int drawnCorner() {
        Bitmap frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        engine.drawAll(new Canvas(frame));
        return frame.getPixel(0, 0);
    }

    @Test
    public void drawsTheChosenBackgroundAndAnimatesFifteenShapes() {
        assertEquals(15, engine.elements.size());
        assertEquals(0xFFD32F2F, drawnCorner());

        WallpaperService.Elements first = engine.elements.get(0);
        float scale = first.scale;
        int alpha = first.alpha;
        // Each 40 ms of looper time grows a shape's scale by the 0.02 step and its alpha by 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        assertEquals(scale + 0.02f, first.scale, 0.0001f);
        assertEquals(alpha + 1, first.alpha);

        // Changed options take effect without a restart. bg4 changes the frame, and optionTwo
        // raises the step, so another 40 ms adds 0.04, for 0.06 in all.
        prefs.edit().putString("optionBackground", "bg4").putString("optionTwo", "0.04").commit();
        assertEquals(0xFF388E3C, drawnCorner());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        assertEquals(scale + 0.06f, first.scale, 0.0001f);

        // With no bitmap held, the next frame draws a flat colour, and the frame after that has
        // reloaded the chosen background.
        service.bg = null;
        assertEquals(0xFFF772A7, drawnCorner());
        assertEquals(0xFF388E3C, drawnCorner());
    }

    @Test
    public void shapesBounceBetweenTheirLimits() {
        WallpaperService.Elements shape = engine.elements.get(0);
        // Near the upper limits an update sets both direction flags; near the lower limits it
        // clears them.
        shape.scale = 0.95f;
        shape.alpha = 249;
        engine.update();
        assertTrue(shape.scaleTag && shape.alphaTag);
        shape.scale = 0.02f;
        shape.alpha = 51;
        engine.update();
        assertTrue(!shape.scaleTag && !shape.alphaTag);
        assertTrue(shape.x > 0 && shape.rotate > 0);
    }

    @Test
    public void aTapBringsAShapeToThePoint() {
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 123, 45, 0));
        engine.drawTouchPoint();
        boolean moved = false;
        for (WallpaperService.Elements shape : engine.elements) {
            moved |= shape.x == 123 && shape.y == 45 && shape.alpha == 255 && shape.scale == 1f && shape.rotate == 0;
        }
        assertTrue(moved);

        // With nextInt always giving bound - 1, the tap is given to the last of the 15 shapes.
        service.randomGenerator = new Random() {
            @Override
            public int nextInt(int bound) {
                return bound - 1;
            }
        };
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 123, 45, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 67, 89, 0));
        engine.drawTouchPoint();
        assertEquals(67, engine.elements.get(14).x);
    }
}
