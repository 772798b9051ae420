/*
 * Runs the home screen under Robolectric, where the consent, ad and alarm libraries answer on the
 * main looper, so each step is reached by idling or advancing that looper. The tests rely on a
 * fixed order. Consent comes first: it wires the button and sets the ad request rating from the
 * stored age. Next a loading overlay counts to 100% and is removed, and then the native ad fills
 * in. First-run setup also schedules the background unlock alarm and stores PrviPut as false.
 */
package com.quanotra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.ump.UserMessagingPlatform;
import com.quanotra.R;
import com.quanotra.WallpaperService;
import com.quanotra.helpers.AdMobInterstitialHelper;
import com.quanotra.helpers.AppOpenManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(WallpaperService.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

    /**
     * Consent is cleared before each test so the screen goes through the consent step instead of
     * answering from a stored state.
     */
    @Before
    public void noConsentYet() {
        UserMessagingPlatform.getConsentInformation(app).reset();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Builds the screen through resume and visible, then runs every task already posted without
     * moving the clock.
     */
    private static MainActivity started() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void homeWaitsForConsentThenCountsDownToTheAppOpenAd() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View button = activity.findViewById(R.id.btnTakeMeThere);
        // Right after create the content holds two children, one of which is removed once the
        // count ends. The button has no listener until consent finishes.
        assertEquals(2, content.getChildCount());
        assertFalse(button.hasOnClickListeners());

        controller.start().resume().visible();
        // Starting the screen and idling completes consent: the button gets its listener and, with
        // no age stored, the rating is G.
        idleFor(0);
        assertTrue(button.hasOnClickListeners());
        assertEquals("G", MobileAds.getRequestConfiguration().getMaxAdContentRating());
        assertEquals(2, content.getChildCount());
        TextView progress = activity.findViewById(R.id.progres);
        // The counter reads 0 at first, 26 after 1300 ms and 100 after 4550 ms. The overlay stays
        // until the next 500 ms, after which one child is left.
        assertEquals("0/100%", progress.getText().toString());
        idleFor(1300);
        assertEquals("26/100%", progress.getText().toString());
        idleFor(3250);
        assertEquals("100/100%", progress.getText().toString());
        assertEquals(2, content.getChildCount());
        idleFor(500);
        assertEquals(1, content.getChildCount());

        // The first run leaves an unlock alarm scheduled and PrviPut stored as false.
        assertNotNull(shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        assertFalse(prefs.getBoolean("PrviPut", true));
    }

    @Test
    public void aLoadedAppOpenAdRunsTheLoadedCallbackNotTheClosedOne() {
        boolean[] loadedAndClosed = new boolean[2];
        AppOpenManager manager = new AppOpenManager();
        // The callbacks are Kotlin function types, so each lambda returns Unit.INSTANCE.
        manager.setOnAdLoadedCallback(() -> { loadedAndClosed[0] = true; return Unit.INSTANCE; });
        manager.setAdClosedCallback(() -> { loadedAndClosed[1] = true; return Unit.INSTANCE; });
        // A load that succeeds calls only the loaded callback; the closed callback stays unrun.
        idleFor(0);
        assertTrue(loadedAndClosed[0]);
        assertFalse(loadedAndClosed[1]);
    }

    @Test
    public void unlockAlarmStartsOnFirstRunOrBeforeVersionCode100() {
        // With PrviPut false, versionCode 100 schedules no alarm and versionCode 99 does.
        prefs.edit().putBoolean("PrviPut", false).putInt("versionCode", 100).commit();
        assertNull(shadowOf(started().getSystemService(AlarmManager.class)).getNextScheduledAlarm());

        prefs.edit().putInt("versionCode", 99).commit();
        assertNotNull(shadowOf(started().getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void adRatingFollowsTheStoredAge() {
        // The tested ages give G up to 8, PG at 9 and 11, T from 12 to 17, and MA from 18.
        // Child-directed treatment is on below 16. Each started() reapplies the configuration from
        // the age just stored.
        int[] ages = {0, 8, 9, 11, 12, 15, 16, 17, 18, 65};
        String[] ratings = {"G", "G", "PG", "PG", "T", "T", "T", "T", "MA", "MA"};
        for (int i = 0; i < ages.length; i++) {
            prefs.edit().putInt("userAge", ages[i]).commit();
            started();
            RequestConfiguration configuration = MobileAds.getRequestConfiguration();
            assertEquals("age " + ages[i], ratings[i], configuration.getMaxAdContentRating());
            assertEquals("age " + ages[i], ages[i] < 16 ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                    : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE, configuration.getTagForChildDirectedTreatment());
        }
    }

    @Test
    public void takeMeThereOpensTheLiveWallpaperPreview() {
        MainActivity activity = started();
        activity.findViewById(R.id.btnTakeMeThere).performClick();
        idleFor(0);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(new ComponentName(app, WallpaperService.class),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // With checkActivities on, Robolectric throws when no activity resolves the intent. The
        // screen then shows the loading_lwp_error toast instead of the preview.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btnTakeMeThere).performClick();
        idleFor(0);
        assertEquals(app.getString(R.string.loading_lwp_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interstitialOpensThePreviewOnlyOnceClosed() {
        MainActivity activity = started();
        AdMobInterstitialHelper interstitials = AdMobInterstitialHelper.getInstance();
        // showInterstitial reports that an ad was shown. The preview starts only after the looper
        // runs the ad's close.
        assertTrue(interstitials.showInterstitial(activity, activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        idleFor(0);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void homeNativeAdTakesTheFirstScreenColours() {
        MainActivity activity = started();
        View adView = activity.findViewById(R.id.nativeContainer);
        TextView headline = activity.findViewById(R.id.nativeTitle);
        TextView callToAction = activity.findViewById(R.id.nativeCTA);
        // The native ad view stays invisible and blank until the test ad loads. Two seconds later
        // it shows with the first-screen colours, rounded call-to-action corners and an AD label.
        assertEquals(View.INVISIBLE, adView.getVisibility());
        assertEquals("", headline.getText().toString());

        idleFor(2000);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals("Test ad", headline.getText().toString());
        assertEquals("Install", callToAction.getText().toString());
        assertEquals(activity.getColor(R.color.first_screen_native_background_color), ((ColorDrawable) adView.getBackground()).getColor());
        assertEquals(activity.getColor(R.color.first_screen_native_title_text_color), headline.getCurrentTextColor());
        assertEquals(activity.getColor(R.color.first_screen_native_action_button_text_color), callToAction.getCurrentTextColor());
        GradientDrawable button = (GradientDrawable) callToAction.getBackground();
        assertEquals(activity.getColor(R.color.first_screen_native_action_button_background_color), button.getColor().getDefaultColor());
        assertTrue(button.getCornerRadii()[0] > 0);
        ViewGroup label = activity.findViewById(R.id.nativeAdLabelContainer);
        assertEquals("AD", ((TextView) label.getChildAt(0)).getText().toString());
    }

    @Test
    public void privacyPolicyLinkOpensThePolicy() {
        MainActivity activity = started();
        TextView link = activity.findViewById(R.id.txtPrivacyPolicy);
        // The link is drawn underlined and opens the policy URL in a view intent.
        assertTrue((link.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        link.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(app.getString(R.string.privacyPolicyUrl)), view.getData());
    }
}
