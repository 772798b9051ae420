/*
 * Checks the background-lock flags that the application writes at startup into the wallpaper's
 * shared preferences, and the lookup of the next locked background. It also checks three static
 * helpers: two that shorten ad text and one that finds the Activity behind a Context. The tests
 * share the app's preference file, so a stored flag or Brojac value changes what a rerun of
 * onCreate leaves behind.
 */
package com.quanotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeWallpaperApplicationTest {

    private final NativeWallpaperApplication app = (NativeWallpaperApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(WallpaperService.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

    /**
     * A true flag means locked. With unlocked = 5, backgrounds_1 to _5 must be false and _6 to _10
     * true. Each read defaults to the opposite of the expected value, so a missing key fails as
     * well.
     */
    private void assertLocks(int unlocked) {
        for (int bg = 1; bg <= 10; bg++) {
            assertEquals("backgrounds_" + bg, bg > unlocked, prefs.getBoolean("backgrounds_" + bg, !(bg > unlocked)));
        }
    }

    @Test
    public void startUpLocksTheLastFiveOfTenBackgrounds() {
        assertEquals(10, NativeWallpaperApplication.TOTAL_NUM_OF_BGDS);
        assertLocks(5);
        assertEquals(6, NativeWallpaperApplication.nextBackgroundToUnlock(app));

        for (int bg = 6; bg <= 10; bg++) {
            prefs.edit().putBoolean("backgrounds_" + bg, false).commit();
        }
        assertEquals(-1, NativeWallpaperApplication.nextBackgroundToUnlock(app));
    }

    @Test
    public void storedFlagsStayAndAStoredCountDecidesOnAFreshSetUp() {
        // An already stored flag survives onCreate, and the lowest locked index is reported, so
        // backgrounds_2 comes back as next.
        prefs.edit().putBoolean("backgrounds_2", true).putInt("Brojac", 3).commit();
        app.onCreate();
        assertEquals(2, NativeWallpaperApplication.nextBackgroundToUnlock(app));

        // With only Brojac stored as 3, onCreate writes fresh flags that leave backgrounds 1 to 3
        // unlocked.
        prefs.edit().clear().putInt("Brojac", 3).commit();
        app.onCreate();
        assertLocks(3);
    }

    @Test
    public void textHelpers() {
        // A title longer than the limit is cut to it and ends in an ellipsis; call-to-action text
        // is cut to 25 characters.
        assertEquals("Wall\u2026", NativeWallpaperApplication.formatTitleText("Wallpaper", 4));
        assertEquals("Wall", NativeWallpaperApplication.formatTitleText("Wall", 4));
        assertEquals("abcdefghijklmnopqrstuvwxy", NativeWallpaperApplication.formatCallToActionText("abcdefghijklmnopqrstuvwxyz"));
        assertEquals("Install", NativeWallpaperApplication.formatCallToActionText("Install"));

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // getActivity unwraps nested ContextWrappers down to the Activity, and gives null for the
        // Application.
        assertSame(activity, NativeWallpaperApplication.getActivity(new ContextWrapper(new ContextWrapper(activity))));
        assertNull(NativeWallpaperApplication.getActivity(app));
    }
}
