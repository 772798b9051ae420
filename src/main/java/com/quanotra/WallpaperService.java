/*
 * A live wallpaper that paints a background image picked in shared preferences and animates
 * fifteen sprite bitmaps over it, each growing, shrinking, fading and reappearing at a random
 * spot. The engine's constructor reads the preferences, registers the service as their listener,
 * loads the background and sprites, and draws a first frame. Each drawFrame locks the surface,
 * paints, applies any pending tap, then calls update and reposts itself on the handler after 40
 * ms. The visibility and surface callbacks cancel that posted frame or restart the loop. The
 * background bitmap, speed, surface size and visibility flag live on the service, so the
 * preference listener and the engine share them.
 */
package com.quanotra;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.quanotra.helpers.ScalePhotoManager;

import java.util.ArrayList;
import java.util.Random;

public class WallpaperService extends android.service.wallpaper.WallpaperService
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    // Wallpaper file name used for storing settings
    public static String SHARED_PREFS_NAME = "wallpaper_settings";

    /**
     * Resource id of the drawable now loaded into bg, or 0 before the first lookup. The preference
     * listener compares against it so the same image is not decoded twice.
     */
    int currentBackgroundResID;
    Random randomGenerator;
    BitmapFactory.Options options;
    DisplayMetrics mDisplayMetrics;
    /**
     * Last surface size from onSurfaceChanged. Both stay 0 until then, which makes update fall
     * back to the display metrics.
     */
    int width, height;
    /**
     * Per-frame scale step shared by all sprites, parsed from the "optionTwo" string. At the
     * default 0.02 a sprite goes from 0.01 to 0.96 in 48 frames, about 1.9 s at the 40 ms delay.
     */
    float speed;
    private SharedPreferences mPrefs;
    BitmapFactory.Options bgOptions;

    /**
     * Display density, used to turn the sprites' dp start positions into pixels. At density 2.0,
     * 100 dp becomes 200 px.
     */
    public float scale;
    /**
     * Background bitmap, replaced by the preference listener. drawAll loads it again whenever it
     * is null.
     */
    Bitmap bg;

    /**
     * The frame loop posts mDraw here. Every removeCallbacks on it cancels the pending frame and
     * so stops the loop.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Cleared when the wallpaper is hidden or its surface is destroyed. Offset changes and touches
     * set it back and restart drawing.
     */
    private boolean mVisible;

    public WallpaperService() {
        currentBackgroundResID=0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        scale = getResources().getDisplayMetrics().density;
        randomGenerator = new Random();
        // Decode options for the sprites, used only on the pre-Lollipop branch of the engine
        // constructor: 32-bit ARGB with purgeable, shareable input.
        options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        bgOptions = new BitmapFactory.Options();
        bgOptions.inPurgeable=true;
        bgOptions.inInputShareable=true;
        mDisplayMetrics = getResources().getDisplayMetrics();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public Engine onCreateEngine() {
        return new CubeEngine();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Both preferences are read again whatever key changed. A speed string that is not a
        // number makes parseFloat throw NumberFormatException.
        String bgPrefs = sharedPreferences.getString("optionBackground", getString(R.string.firstPicture));
        speed = Float.parseFloat(mPrefs.getString("optionTwo", "0.02"));
        int newBackgroundResID = getResources().getIdentifier(bgPrefs, "drawable", getPackageName());
        // The background is decoded only when the drawable resolves to a different id, so changing
        // only the speed keeps the current bitmap.
        if (newBackgroundResID != currentBackgroundResID) {
            currentBackgroundResID = newBackgroundResID;
            // Screens up to 720x1280 request their own size; larger ones are capped at 720x1280.
            // For example, a 1080x1920 display requests 720x1280 and drawAll stretches the result.
            if ((mDisplayMetrics.widthPixels <= 720) && (mDisplayMetrics.heightPixels <= 1280)) {
                bg = ScalePhotoManager.readPhoto(getApplicationContext(), currentBackgroundResID = getResources().getIdentifier(bgPrefs, "drawable", getPackageName()), mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
            } else {
                bg = ScalePhotoManager.readPhoto(getApplicationContext(), currentBackgroundResID = getResources().getIdentifier(bgPrefs, "drawable", getPackageName()), 720, 1280);
            }
        }
    }


    /**
     * The drawing engine. Its constructor loads resources and starts the frame loop, and its
     * callbacks stop or restart that loop.
     */
    class CubeEngine extends Engine {
        private final Paint mPaint = new Paint();
        /**
         * -1 means no press is held; drawTouchPoint acts only when both coordinates are at least
         * 0.
         */
        private float mTouchX = -1;
        private float mTouchY = -1;
        SurfaceHolder holder;
        private final Paint mPaintBG = new Paint();
        /**
         * Lets only one sprite move per press. It is set by the first frame that handles the press
         * and cleared by any event other than ACTION_DOWN.
         */
        boolean tapFlag = false;
        ArrayList<Elements> elements = new ArrayList<>();
        Canvas canvas;
        /**
         * Canvas offset applied in drawAll. It is reset to 0 on every surface change.
         */
        private float mCenterX;
        private float mCenterY;

        /**
         * Runs drawFrame again, which reposts this runnable, so the loop keeps going until its
         * pending post is removed.
         */
        private final Runnable mDraw = new Runnable() {
            public void run() {
                drawFrame();
            }
        };

        Matrix m = new Matrix();


        CubeEngine() {
            mPaint.setTextSize(72);
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mPaint.setDither(true);
            mPaintBG.setAntiAlias(true);
            mPaintBG.setFilterBitmap(true);
            mPaintBG.setDither(true);
            mPrefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
            // Registering the service here means later edits to either preference reach
            // onSharedPreferenceChanged while the engine runs.
            mPrefs.registerOnSharedPreferenceChangeListener(WallpaperService.this);
            String bgPrefs = mPrefs.getString("optionBackground", getString(R.string.firstPicture));
            speed = Float.parseFloat(mPrefs.getString("optionTwo", "0.02"));

            if ((mDisplayMetrics.widthPixels<=720)&&(mDisplayMetrics.heightPixels<=1280))
            {
                // The id is assigned inline, so a later preference event naming the same drawable
                // skips the reload.
                bg=ScalePhotoManager.readPhoto(getApplicationContext(),currentBackgroundResID=getResources().getIdentifier(bgPrefs,"drawable",getPackageName()),mDisplayMetrics.widthPixels,mDisplayMetrics.heightPixels);
            }
            else
            {
               bg=ScalePhotoManager.readPhoto(getApplicationContext(),currentBackgroundResID=getResources().getIdentifier(bgPrefs,"drawable",getPackageName()),720,1280);
            }
            //adding shapes random sizes of bitmaps
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e1, options), (int) ((20.3333 * scale) + 0.5), (int) ((533.3333 * scale) + 0.5), 0.8f, 1, 50));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e2, options), (int) ((100 * scale) + 0.5f), (int) ((450.3333 * scale) + 0.5), 0.9f, 57, 120));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e3, options), (int) ((120 * scale) + 0.5f), (int) ((500.3333 * scale) + 0.5), 0.5f, 27, 180));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e4, options), (int) ((200 * scale) + 0.5f), (int) ((255.3333 * scale) + 0.5), 0.7f, 95, 220));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e5, options), (int) ((240 * scale) + 0.5f), (int) ((150.3333 * scale) + 0.5), 0.4f, 25, 20));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e6, options), (int) ((280 * scale) + 0.5f), (int) ((350.3333 * scale) + 0.5), 0.2f, 95, 255));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e7, options), (int) ((35 * scale) + 0.5f), (int) ((400.3333 * scale) + 0.5), 0.5f, 120, 25));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e8, options), (int) ((175 * scale) + 0.5f), (int) ((100.3333 * scale) + 0.5), 0.9f, 2, 200));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e9, options), (int) ((280 * scale) + 0.5f), (int) ((300.3333 * scale) + 0.5), 0.7f, 25, 200));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e1, options), (int) ((50.3333 * scale) + 0.5), (int) ((533.3333 * scale) + 0.5), 0.5f, 250, 155));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e2, options), (int) ((150.3333 * scale) + 0.5), (int) ((500.3333 * scale) + 0.5), 0.72f, 200, 24));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e8, options), (int) ((300 * scale) + 0.5f), (int) ((533.3333 * scale) + 0.5), 0.3f, 2, 255));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e9, options), (int) ((20 * scale) + 0.5f), (int) ((250.3333 * scale) + 0.5), 0.1f, 25, 200));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e3, options), (int) ((180 * scale) + 0.5f), (int) ((124.3333 * scale) + 0.5), 0.4f, 85, 200));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e4, options), (int) ((280 * scale) + 0.5f), (int) ((200.3333 * scale) + 0.5), 0.9f, 35, 200));
            } else {
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e1), (int) ((20.3333 * scale) + 0.5), (int) ((533.3333 * scale) + 0.5), 0.8f, 1, 50));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e2), (int) ((100 * scale) + 0.5f), (int) ((450.3333 * scale) + 0.5), 0.9f, 57, 120));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e3), (int) ((120 * scale) + 0.5f), (int) ((500.3333 * scale) + 0.5), 0.5f, 27, 180));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e4), (int) ((200 * scale) + 0.5f), (int) ((255.3333 * scale) + 0.5), 0.7f, 95, 220));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e5), (int) ((240 * scale) + 0.5f), (int) ((150.3333 * scale) + 0.5), 0.4f, 25, 20));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e6), (int) ((280 * scale) + 0.5f), (int) ((350.3333 * scale) + 0.5), 0.2f, 95, 255));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e7), (int) ((35 * scale) + 0.5f), (int) ((400.3333 * scale) + 0.5), 0.5f, 120, 25));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e8), (int) ((175 * scale) + 0.5f), (int) ((100.3333 * scale) + 0.5), 0.9f, 2, 200));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e9), (int) ((280 * scale) + 0.5f), (int) ((300.3333 * scale) + 0.5), 0.7f, 25, 200));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e1), (int) ((50.3333 * scale) + 0.5), (int) ((533.3333 * scale) + 0.5), 0.5f, 250, 155));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e2), (int) ((150.3333 * scale) + 0.5), (int) ((500.3333 * scale) + 0.5), 0.72f, 200, 24));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e8), (int) ((300 * scale) + 0.5f), (int) ((533.3333 * scale) + 0.5), 0.3f, 2, 255));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e9), (int) ((20 * scale) + 0.5f), (int) ((250.3333 * scale) + 0.5), 0.1f, 25, 200));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e3), (int) ((180 * scale) + 0.5f), (int) ((124.3333 * scale) + 0.5), 0.4f, 85, 200));
                elements.add(new Elements(BitmapFactory.decodeResource(getResources(), R.drawable.e4), (int) ((280 * scale) + 0.5f), (int) ((200.3333 * scale) + 0.5), 0.9f, 35, 200));
            }
            // Draw the first frame
            drawFrame();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Without this onTouchEvent would not receive the taps that drawTouchPoint consumes.
            setTouchEventsEnabled(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The pending frame is cancelled before the sprite bitmaps are recycled and nulled, so
            // no queued drawAll runs against them. bg is not recycled here.
            mHandler.removeCallbacks(mDraw);
            for (int i = 0; i < elements.size(); i++) {
                if (elements.get(i).bitmap != null) {
                    elements.get(i).bitmap.recycle();
                    elements.get(i).bitmap = null;
                }
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            // Becoming visible restarts the loop. Hiding removes the pending post, and because
            // only drawFrame reposts, drawing stops.
            if (visible) {
                drawFrame();
            } else {
                mHandler.removeCallbacks(mDraw);
            }

        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            mCenterX = 0;
            mCenterY = 0;
            // The surface size is stored on the service. update uses it for respawn positions, and
            // drawAll checks it to choose the landscape layout.
            WallpaperService.this.height = height;
            WallpaperService.this.width = width;
            canvas = null;
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            mVisible = false;
            mHandler.removeCallbacks(mDraw);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            // Home-screen scrolling wakes a stopped loop. The offset values themselves are
            // ignored.
            if (!mVisible) {
                mVisible = true;
                drawFrame();
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // DOWN records the point. Any other action, including MOVE, UP and CANCEL, clears it.
            // If DOWN and UP both arrive before the next frame, drawTouchPoint sees -1 and no
            // sprite moves.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mTouchX = event.getX();
                mTouchY = event.getY();
                if (!mVisible) {
                    mVisible = true;
                    drawFrame();
                }
            } else {
                tapFlag = false;
                mTouchX = -1;
                mTouchY = -1;
            }
            super.onTouchEvent(event);
        }

        void drawFrame() {
            // Painting and the tap run while the canvas is locked. The unlock happens in finally,
            // and an IllegalArgumentException from it is printed rather than thrown. update runs
            // after posting, so its changes appear in the next frame.
            holder = getSurfaceHolder();
            canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    drawAll(canvas);
                    drawTouchPoint();
                }
            } finally {
                try {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

            }
            // Removing before posting keeps exactly one frame queued, even when a callback calls
            // drawFrame directly while a frame is already pending.
            mHandler.removeCallbacks(mDraw);
            update();
            mHandler.postDelayed(mDraw, 40);//frame delay
        }

        void drawAll(Canvas canvas) {
            canvas.save();
            canvas.translate(mCenterX, mCenterY);
            canvas.drawColor(Color.parseColor("#F772A7"));//background frame color

            if (bg != null) {
                // In landscape the image is drawn into a rect as wide as the canvas and 1.5 times
                // that tall, shifted up by half the width. A 1920-wide canvas gets a destination
                // from y=-960 to 1920. Portrait stretches the image to the full canvas.
                if (width>height)
                    canvas.drawBitmap(bg, new Rect(0,0,bg.getWidth(),bg.getHeight()),new Rect(0,-canvas.getWidth()/2,canvas.getWidth(),canvas.getWidth()),mPaintBG);
                else
                canvas.drawBitmap(bg, new Rect(0,0,bg.getWidth(),bg.getHeight()),new Rect(0,0,canvas.getWidth(),canvas.getHeight()),mPaintBG);
            }
            else
            {
                // With no background, this frame shows only the fill color and a load from the
                // current preference is attempted for later frames.
                if ((mDisplayMetrics.widthPixels<=720)&&(mDisplayMetrics.heightPixels<=1280))
                {
                    bg=ScalePhotoManager.readPhoto(getApplicationContext(),currentBackgroundResID=getResources().getIdentifier(mPrefs.getString("optionBackground",getString(R.string.firstPicture)),"drawable",getPackageName()),mDisplayMetrics.widthPixels,mDisplayMetrics.heightPixels);
                }
                else
                {
                    bg=ScalePhotoManager.readPhoto(getApplicationContext(),currentBackgroundResID=getResources().getIdentifier(mPrefs.getString("optionBackground",getString(R.string.firstPicture)),"drawable",getPackageName()),720,1280);
                }
            }
            for (int i = 0; i < elements.size(); i++) {
                // Scale, then rotation, then translation are applied about the origin. The
                // sprite's top-left corner therefore lands on (x, y) and it turns around that
                // corner.
                Matrix m = new Matrix();
                m.postScale(elements.get(i).scale, elements.get(i).scale);
                m.postRotate(elements.get(i).rotate);
                m.postTranslate(elements.get(i).x, elements.get(i).y);
                mPaint.setAlpha(elements.get(i).alpha);
                canvas.drawBitmap(elements.get(i).bitmap, m, mPaint);
            }
            canvas.restore();
        }

        public void update() {
            // Scale moves by speed each frame and turns around at 0.96 and 0.01. Reaching 0.01
            // respawns the sprite with rotation 1..350 and a position from 1 to size-1; a
            // 1080-wide surface gives x in 1..1079. Alpha moves by 1 and turns around at 250 and
            // 50, so one climb takes about 200 frames. A tapped sprite at scale 1.0 and alpha 255
            // is flagged at once to shrink and fade, since 1.02 and 256 already pass the limits.
            for (int i = 0; i < elements.size(); i++) {
                if (!elements.get(i).scaleTag)
                    elements.get(i).scale += speed;
                else
                    elements.get(i).scale -= speed;
                if (elements.get(i).scale >= 0.96) {
                    elements.get(i).scaleTag = true;
                } else if (elements.get(i).scale <= 0.01) {
                    elements.get(i).rotate = randomGenerator.nextInt(350) + 1;
                    elements.get(i).scaleTag = false;
                    if ((width>0)&&(height>0))
                    {
                        elements.get(i).x = randomGenerator.nextInt(width - 1) + 1;
                        elements.get(i).y = randomGenerator.nextInt(height - 1) + 1;
                    }
                    else
                    {
                        elements.get(i).x = randomGenerator.nextInt(mDisplayMetrics.widthPixels - 1) + 1;
                        elements.get(i).y = randomGenerator.nextInt(mDisplayMetrics.heightPixels - 1) + 1;
                    }
                }
                if (!elements.get(i).alphaTag)
                    elements.get(i).alpha = elements.get(i).alpha + 1;
                else {
                    elements.get(i).alpha = elements.get(i).alpha - 1;
                }
                if (elements.get(i).alpha >= 250) {
                    elements.get(i).alphaTag = true;
                } else if (elements.get(i).alpha <= 50) {
                    elements.get(i).alphaTag = false;
                }
            }
        }

        void drawTouchPoint() {
            // Runs after drawAll, so the moved sprite shows from the next frame, after update has
            // already stepped it once.
            if (mTouchX >= 0 && mTouchY >= 0) {
                if (!tapFlag) {
                    tapFlag = true;
                    // The pick is from 0 to size-1 by nextInt's bound. The chosen shape jumps to
                    // the tap at full size, alpha 255 and no rotation, then resumes its grow and
                    // fade cycles.
                    int doTap = randomGenerator.nextInt(elements.size());//defines which shape will be selected and then translated to tap position
                    if (doTap < elements.size()) {
                        elements.get(doTap).x = (int) mTouchX;
                        elements.get(doTap).y = (int) mTouchY;
                        elements.get(doTap).alpha = 255;
                        elements.get(doTap).scale = 1F;
                        elements.get(doTap).rotate = 0;
                        elements.get(doTap).alphaTag = false;
                        elements.get(doTap).scaleTag = false;
                    }
                }
            }
        }
    }

    /**
     * Mutable state of one sprite. When alphaTag is true the sprite fades out, and when scaleTag
     * is true it shrinks. Both start false, so every sprite first grows and brightens.
     */
    public static class Elements {
        Bitmap bitmap;
        int x;
        int y;
        float scale;
        int rotate;
        int alpha;
        boolean alphaTag;
        boolean scaleTag;

        public Elements(Bitmap bm, int x, int y, float scale, int rotate, int alpha) {
            this.bitmap = bm;
            this.x = x;
            this.y = y;
            this.scale = scale;
            this.rotate = rotate;
            this.alpha = alpha;
            this.alphaTag = false;
            this.scaleTag = false;
        }
    }
}
