/*
 * Robolectric tests drive the wallpaper's settings activity and check what the user sees and what
 * lands in the shared preferences file that the wallpaper service reads. Each test gets a fresh
 * activity, built and resumed by the field initialisers. Tests advance the main looper with
 * idleFor, so that posted ad and broadcast callbacks run before the asserts. Preference rows are
 * rebuilt on demand with row, and the background chooser's rows are reached through the rows field
 * and lockOf, which only the chooser test sets up.
 */
package com.quanotra.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.quanotra.R;
import com.quanotra.WallpaperService;
import com.quanotra.activity.WallpaperSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(WallpaperService.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * views and ad holder exist before any test body runs.
     */
    private final ActivityController<WallpaperSettingsActivity> controller = Robolectric.buildActivity(WallpaperSettingsActivity.class).setup();
    private final WallpaperSettingsActivity activity = controller.get();

    /**
     * Runs every main-looper task due within the given time while moving the clock forward;
     * idleFor(0) runs only what is already due.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Binds a fresh row view for the preference with this key, parented to the activity's list, so
     * clicks on it reach whatever listeners binding attached without scrolling the real list.
     */
    private View row(String key) {
        return activity.findPreference(key).getView(null, activity.getListView());
    }

    @Test
    public void settingsScreenKeepsItsOptionsAndBanner() {
        // The screen must read and write the same file the wallpaper service opens, or choices
        // would never reach the wallpaper.
        assertEquals(WallpaperService.SHARED_PREFS_NAME, activity.getPreferenceManager().getSharedPreferencesName());
        ListPreference speed = (ListPreference) activity.findPreference("optionTwo");
        assertEquals("0.02", speed.getValue());
        // Calling the listener directly stores nothing; true only means it accepts 0.04 in place
        // of the default 0.02.
        assertTrue(speed.getOnPreferenceChangeListener().onPreferenceChange(speed, "0.04"));

        RelativeLayout holder = activity.findViewById(R.id.rlAdViewHolder);
        AdView banner = (AdView) holder.getChildAt(0);
        // Lets the banner's posted load run before its size is checked.
        idleFor(1000);
        // The expected height is 50 dp in pixels: at density 1.0 that is 50, at 2.0 it is 100.
        int bannerHeight = Math.round(50 * app.getResources().getDisplayMetrics().density);
        assertEquals(bannerHeight, holder.getLayoutParams().height);
        assertEquals(bannerHeight, banner.getLayoutParams().height);

        // Pausing and resuming must keep the same banner in the holder rather than build a new
        // one.
        controller.pause().resume();
        assertSame(banner, holder.getChildAt(0));
        // Destroying the activity must empty the holder, so no banner view outlives it.
        controller.pause().stop().destroy();
        assertEquals(0, holder.getChildCount());
    }

    @Test
    public void moreAppsOpensTheStoreOrTheWebOrSaysItCannot() {
        String publisher = app.getString(R.string.moreAppsNalog);
        row("moreAppsPreference").findViewById(R.id.txtPreferenceText).performClick();
        // With activity checks off, the market search for the publisher name starts even though
        // nothing resolves it.
        assertEquals(Uri.parse("market://search?q=pub:" + publisher), shadowOf(activity).getNextStartedActivity().getData());

        // From here a start that no installed app resolves fails, so with neither link resolvable
        // the user gets the gp_error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row("moreAppsPreference").findViewById(R.id.txtPreferenceText).performClick();
        assertEquals(app.getString(R.string.gp_error), ShadowToast.getTextOfLatestToast());

        // Registering a browser for the web search lets that fallback start while the market link
        // still fails.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:" + publisher));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        row("moreAppsPreference").findViewById(R.id.txtPreferenceText).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void privacyRowOpensThePolicy() {
        // A tap on the whole row, not on an inner text view, must open the policy URL.
        row("privacyPolicyPreference").performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(app.getString(R.string.privacyPolicyUrl)), view.getData());
    }

    @Test
    public void settingsNativeAdTakesTheSettingsColours() {
        // Two seconds lets the native ad loader's posted delivery run; it answers with headline
        // Test ad and action Install.
        idleFor(2000);
        View adView = row("nativeAdPreference");
        TextView headline = adView.findViewById(R.id.nativeTitle);
        TextView callToAction = adView.findViewById(R.id.nativeCTA);
        assertEquals("Test ad", headline.getText().toString());
        assertEquals("Install", callToAction.getText().toString());
        assertEquals(app.getColor(R.color.settings_screen_native_title_text_color), headline.getCurrentTextColor());
        assertEquals(app.getColor(R.color.settings_screen_native_action_button_text_color), callToAction.getCurrentTextColor());
        assertEquals(app.getColor(R.color.settings_screen_native_action_button_background_color),
                ((GradientDrawable) callToAction.getBackground()).getColor().getDefaultColor());
        assertEquals(app.getColor(R.color.settings_screen_native_background_color),
                ((ColorDrawable) ((ViewGroup) adView).getChildAt(0).getBackground()).getColor());
        ViewGroup label = adView.findViewById(R.id.nativeAdLabelContainer);
        assertEquals("AD", ((TextView) label.getChildAt(0)).getText().toString());

        // Refreshing with another ad must replace the shown view, leaving exactly one child in
        // rlParent instead of stacking a second.
        NativePreferenceSettingsItem item = (NativePreferenceSettingsItem) activity.findPreference("nativeAdPreference");
        item.refreshNativeAd(new NativeAd("Next ad", "Open"));
        assertEquals(1, item.rlParent.getChildCount());
    }

    /**
     * Set only by the chooser test and read by lockOf; null in every other test.
     */
    private ViewGroup rows;

    /**
     * Child 1 of a background's row is its lock icon; the index is the background number, so
     * lockOf(7) is the lock of bg7.
     */
    private View lockOf(int background) {
        return ((ViewGroup) rows.getChildAt(background)).getChildAt(1);
    }

    /**
     * A fixed 360x640 dp screen at density 1 makes the chooser's measured heights and scroll
     * positions repeatable.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void backgroundChooserSelectsUnlockedRowsAndUnlocksByVideoOrNotification() {
        // Runs what setup left due so the list exists before item 0 is clicked to open the
        // chooser.
        idleFor(0);
        activity.getListView().performItemClick(null, 0, 0);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        rows = chooser.findViewById(R.id.bgSelectionMain);
        // Lets the dialog lay out so its rows have real heights.
        idleFor(0);
        // Row 10 is the last one; scrolling its parent to that row's bottom must show it whole,
        // which proves the rows scroll inside a ScrollView rather than being clipped.
        View lastRow = rows.getChildAt(10);
        ((View) rows.getParent()).scrollTo(0, lastRow.getBottom());
        Rect shown = new Rect();
        assertTrue(rows.getParent() instanceof ScrollView && lastRow.getHeight() > 0
                && lastRow.getLocalVisibleRect(shown) && shown.height() == lastRow.getHeight());
        // On fresh preferences background 5 starts unlocked and background 6 locked.
        assertEquals(View.INVISIBLE, lockOf(5).getVisibility());
        assertEquals(View.VISIBLE, lockOf(6).getVisibility());

        // Locked row 7 offers a video; accepting and idling lets the posted result arrive, which
        // must store backgrounds_7 as false, select bg7 and hide its lock.
        rows.getChildAt(7).performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alert_watch_video_to_unlock_message), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertFalse(prefs.getBoolean("backgrounds_7", true));
        assertEquals("bg7", prefs.getString("optionBackground", ""));
        assertEquals(View.INVISIBLE, lockOf(7).getVisibility());

        // Row 8 stays locked behind a plain message rather than a video offer.
        rows.getChildAt(8).performClick();
        assertEquals(app.getString(R.string.alert_background_locked_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // The action is the package name with custom_intent_action appended directly, with no
        // separator; index 9 must unlock background 9 while the chooser is still open.
        app.sendBroadcast(new Intent(app.getPackageName() + "custom_intent_action").putExtra("bd_unlock_index", 9));
        idleFor(0);
        assertFalse(prefs.getBoolean("backgrounds_9", true));
        assertEquals(View.INVISIBLE, lockOf(9).getVisibility());

        // Tapping an unlocked row selects it at once and closes the chooser.
        rows.getChildAt(3).performClick();
        idleFor(0);
        assertEquals("bg3", prefs.getString("optionBackground", ""));
        assertFalse(chooser.isShowing());
    }
}
