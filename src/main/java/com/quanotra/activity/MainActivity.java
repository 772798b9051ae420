/*
 * Shows a fullscreen home screen whose button opens the system live-wallpaper preview for
 * WallpaperService, sometimes after an interstitial ad. onCreate covers the layout with a loading
 * overlay and waits for UMPHelper's consent callback. That callback removes the overlay, sets the
 * ad request configuration from the stored age, starts LoadingManager, preloads the interstitial
 * and a native ad, and wires the views. Lifecycle methods forward to LoadingManager only once it
 * exists. The interstitial callbacks both lead to goToLWPPreview, so the preview opens whether the
 * ad is dismissed or fails to show.
 */
package com.quanotra.activity;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.quanotra.R;
import com.quanotra.WallpaperService;
import com.quanotra.alarms.AlarmNotificationService;
import com.quanotra.helpers.AdMobInterstitialHelper;
import com.quanotra.helpers.LoadingManager;
import com.quanotra.helpers.NativeAdSettings;
import com.quanotra.helpers.UMPHelper;
import com.quanotra.settings.NativePreferenceSettingsItem;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements LoadingManager.LoadingScreenListener,
	AdMobInterstitialHelper.InterstitialListener {

    /**
     * Stays null until the consent callback in onCreate creates it.
     */
    private LoadingManager mLoadingManager;

    /**
     * True between onResume and onStop.
     */
    boolean isInActivity;

    ImageView btnTakeMeThere;
    RelativeLayout rlAdViewHolder, rlNativeAd;
    TextView txtPrivacyPolicy, txtWithdrawConsent;

    /**
     * First-run flag read from the "PrviPut" preference, which defaults to true when it has never
     * been written.
     */
    boolean prviPut;

    /**
     * Holds the most recently delivered native ad so that onDestroy can release it.
     */
    NativeAd loadedNativeAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide status bar && remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both the no-title feature and the fullscreen flag are applied before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main_activity_layout);

        // show loading screen
        final View v = View.inflate(this, R.layout.loading, null);
        ViewGroup vg = getWindow().getDecorView().findViewById(android.R.id.content);
        TextView progres = v.findViewById(R.id.progres);
        progres.setText(getString(R.string.txtLoading));
        // Hides the R.id.loading child so that the overlay shows only the loading text.
        v.findViewById(R.id.loading).setVisibility(View.GONE);
        vg.addView(v);

        SharedPreferences sharedPreferences = getSharedPreferences(WallpaperService.SHARED_PREFS_NAME, MODE_PRIVATE);
        // An age that was never stored reads as 0, which setUserAgeForAdsSetup treats as the
        // youngest band.
        int age = sharedPreferences.getInt("userAge", 0);
        // Ad setup waits for this callback, so no ad request is made before consent handling
        // finishes.
        UMPHelper.INSTANCE.setupGDPRConsent(this, age, "", consentStatus -> {
            // setup done - continue with app loading
            vg.removeView(v);

            setUserAgeForAdsSetup(MainActivity.this, age);

            // From here on the lifecycle forwards in onResume, onPause and onStop reach a real
            // LoadingManager.
            mLoadingManager = new LoadingManager();
            mLoadingManager.addLoadingScreenListener(this);
            mLoadingManager.loadAppOpen(this);

            // load interstitial
            AdMobInterstitialHelper.getInstance().load(this, getString(R.string.admob_interstitial));

            // load native ad
            loadNativeAd();

            initViewsAndHandleClicks();
            // The callback type requires a return value, and none of it is used, so null is
            // returned.
            return null;
        });
    }

    /**
     * Maps the age to a maximum content rating and a child-directed tag, then installs them in the
     * global request configuration. Ages above 17 get MA, 12 to 17 get T, 9 to 11 get PG, and 8 or
     * less get G. For example, age 14 gives T and is tagged child-directed because 14 < 16. The
     * default age 0 gives G and is also tagged child-directed.
     */
    private void setUserAgeForAdsSetup(Context context, int age) {
        String rating = "G";
        if (age > 17) {
            rating = "MA";
        } else if (age > 11) {
            rating = "T";
        } else if (age > 8) {
            rating = "PG";
        }

        MobileAds.initialize(context);

        // Requests from these listed devices are treated as test requests by the ads library.
        List<String> testDeviceIds = Arrays.asList("1BA49FFE5BA9B7B638FDC02C67B2754C", "CE1BFD1E78EFB87C45346E117D32C942");
        // Starts from the current configuration so that settings not touched here are kept.
        RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
        builder.setTagForChildDirectedTreatment(age < 16 ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
        builder.setMaxAdContentRating(rating);
        builder.setTestDeviceIds(testDeviceIds);
        MobileAds.setRequestConfiguration(builder.build());
    }

    /**
     * Looks up the views, runs the first-run alarm setup, and attaches the click handlers. It must
     * run after setContentView, which onCreate guarantees.
     */
    private void initViewsAndHandleClicks() {
        rlAdViewHolder = findViewById(R.id.rlAdViewHolder);
        rlNativeAd = findViewById(R.id.rlNativeItemRoot);
        txtPrivacyPolicy = findViewById(R.id.txtPrivacyPolicy);
        txtWithdrawConsent = findViewById(R.id.txtWithdrawConsent);

        SharedPreferences sharedPreferences = getSharedPreferences(WallpaperService.SHARED_PREFS_NAME, MODE_PRIVATE);
        prviPut = sharedPreferences.getBoolean("PrviPut", true);

        // The alarm block runs on first launch, or when the stored versionCode is below 100. When
        // no versionCode is stored, the default 1 is below 100, so the block runs on that launch
        // as well.
        if (prviPut || (!prviPut && sharedPreferences.getInt("versionCode", 1) < 100)) {
            new AlarmNotificationService(this).startAlarm();
            prviPut = false;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("PrviPut", prviPut);
            editor.commit();
            editor.apply();
        }

        btnTakeMeThere = findViewById(R.id.btnTakeMeThere);
        btnTakeMeThere.setOnClickListener(v -> {
            // take_there_fire acts as a percentage, because nextInt(100) yields 0 to 99. A value
            // of 30 shows the ad about 30% of the time, 0 never shows it, and 100 always tries.
            if (getResources().getInteger(R.integer.take_there_fire) > new Random().nextInt(100)) {
                // A false return means no ad was shown, so the preview opens at once. When the ad
                // does show, the listener callbacks open the preview afterwards.
                if (!AdMobInterstitialHelper.getInstance().showInterstitial(this, this)) {
                    goToLWPPreview();
                }
            } else {
                goToLWPPreview();
            }
        });

        txtPrivacyPolicy.setText(R.string.privacyPolicyText);
        txtPrivacyPolicy.setPaintFlags(txtPrivacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtPrivacyPolicy.setTextColor(getResources().getColor(R.color.privacyPolicyTextColorHome));
        txtPrivacyPolicy.setOnClickListener(v -> {
            String privacyPolicyUrl = getString(R.string.privacyPolicyUrl);
            // An empty URL resource turns the link into a no-op, and failures to start a viewer
            // are swallowed.
            if (!privacyPolicyUrl.isEmpty()) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl)));
                } catch (Exception e) {
                    // do nothing
                }
            }
        });

        // UMP consent withdraw option is styled but kept hidden
        txtWithdrawConsent.setPaintFlags(txtPrivacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtWithdrawConsent.setTextColor(getResources().getColor(R.color.privacyPolicyTextColorHome));
        txtWithdrawConsent.setVisibility(View.GONE);
    }

    /**
     * Requests one native ad. When it arrives, the handler builds styled views for it inside
     * rlNativeAd. Load failures are ignored, so rlNativeAd keeps the content it already has.
     */
    private void loadNativeAd() {
        AdLoader.Builder nativeBuilder = new AdLoader.Builder(this, getString(R.string.admob_native));
        nativeBuilder.forNativeAd(nativeAd -> {
            // Kept so that onDestroy can release it.
            loadedNativeAd = nativeAd;
            // The settings object only carries colors and flags from resources into the view
            // styling below.
            final NativeAdSettings nativeAdSettings = new NativeAdSettings();

            // set background of native ads
            int bgdColor = ContextCompat.getColor(this, R.color.first_screen_native_background_color);
            nativeAdSettings.setBgdColor(bgdColor);

            // set title of native ads
            int titleColor = ContextCompat.getColor(this, R.color.first_screen_native_title_text_color);
            nativeAdSettings.setTitleColor(titleColor);

            // set call to action of native ads
            int actionColor = ContextCompat.getColor(this, R.color.first_screen_native_action_button_text_color);
            nativeAdSettings.setCtaTextColor(actionColor);

            // set background color for call to action button(view) in native ads.
            int actionButtonBackgroundColor = ContextCompat.getColor(this, R.color.first_screen_native_action_button_background_color);
            nativeAdSettings.setCtaBgdColor(actionButtonBackgroundColor);

            // add to native ads the CTA button stroke
            nativeAdSettings.setStroke(true);

            // if using stroke set it's color
            int actionButtonStrokeColor = ContextCompat.getColor(this, R.color.first_screen_native_action_button_stroke_color);
            nativeAdSettings.setCtaStrokeColor(actionButtonStrokeColor);

            // add to native ads the CTA button radius
            nativeAdSettings.setRadius(true);

            // create native ad view
            final View nativeAdView = View.inflate(this, R.layout.native_advance_item, null);

            // the rest is just ids of the ui elements
            final NativeAdView ad_view = nativeAdView.findViewById(R.id.nativeContainer);
            final MediaView mediaView = nativeAdView.findViewById(R.id.mediaContainer);
            final TextView headline = nativeAdView.findViewById(R.id.nativeTitle);
            final TextView button = nativeAdView.findViewById(R.id.nativeCTA);
            final RelativeLayout adLabelContainer = nativeAdView.findViewById(R.id.nativeAdLabelContainer);

            ad_view.setVisibility(View.VISIBLE);
            // Clearing first means a repeat delivery replaces the earlier ad view rather than
            // stacking below it.
            rlNativeAd.removeAllViews();
            rlNativeAd.addView(nativeAdView);

            GradientDrawable callToActionShape = new GradientDrawable();
            callToActionShape.setShape(GradientDrawable.RECTANGLE);

            // set button radius if relevant
            if (nativeAdSettings.isRadius()) {
                // A 5dp radius is applied to all four corners, since each corner takes an x and a
                // y value.
                float btnRadius = NativePreferenceSettingsItem.convertDpToPixel(5, this);
                callToActionShape.setCornerRadii(new float[]{btnRadius, btnRadius, btnRadius, btnRadius, btnRadius, btnRadius, btnRadius, btnRadius});
            }

            // set color for button background
            callToActionShape.setColor(nativeAdSettings.getCtaBgdColor());

            // set stroke if relevant
            if (nativeAdSettings.isStroke()) {
                float btnStroke = NativePreferenceSettingsItem.convertDpToPixel(3, this);
                // The 3dp stroke width is truncated to whole pixels.
                callToActionShape.setStroke((int) btnStroke, nativeAdSettings.getCtaStrokeColor());
            }

            // set the background of the button
            button.setBackground(callToActionShape);

            // set color of the button view
            button.setTextColor(nativeAdSettings.getCtaTextColor());
            headline.setTextColor(nativeAdSettings.getTitleColor());
            ad_view.setBackgroundColor(nativeAdSettings.getBgdColor());

            // add the field to the card view
            ad_view.setHeadlineView(headline);
            ad_view.setCallToActionView(button);
            ad_view.setMediaView(mediaView);

            final TextView adsText = new TextView(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adsText.setLayoutParams(layoutParams);
            // A fixed "AD" label, 12sp bold white text on a semi-transparent black square, is
            // placed in the label container.
            adsText.setText("AD");
            int padd = (int) NativePreferenceSettingsItem.convertDpToPixel(5, this);
            adsText.setPadding(padd, padd, padd, padd);
            adsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            adsText.setTypeface(null, Typeface.BOLD);

            GradientDrawable adLabelShape = new GradientDrawable();
            adLabelShape.setShape(GradientDrawable.RECTANGLE);

            adLabelShape.setCornerRadii(new float[]{0,0,0,0,0,0,0,0});
            adLabelShape.setColor(Color.parseColor("#77000000"));

            adLabelContainer.setBackground(adLabelShape);
            adsText.setTextColor(Color.WHITE);
            adLabelContainer.removeAllViews();
            adLabelContainer.addView(adsText);

            // add to native ads the padding
            int padding = (int) NativePreferenceSettingsItem.convertDpToPixel(2, this);

            ad_view.setPadding(padding, padding, padding, padding);
            // INVISIBLE keeps the ad's layout space while it is hidden, so the screen does not
            // shift when it appears.
            ad_view.setVisibility(View.INVISIBLE);

            // After 2000 ms on the main thread, the handler fills in the headline and call to
            // action, binds the ad, and makes it visible.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // fill in the data of new native ad
                headline.setText(nativeAd.getHeadline());
                button.setText(nativeAd.getCallToAction());

                // set native ads to the view
                ad_view.setNativeAd(nativeAd);
                ad_view.setVisibility(View.VISIBLE);
            }, 2000);
        });

        AdLoader adLoader = nativeBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                // do nothing
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Asks the system to preview this app's WallpaperService. Devices without a handler for that
     * action raise ActivityNotFoundException, and the user sees a short error toast.
     */
    void goToLWPPreview() {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(getApplicationContext(), WallpaperService.class));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ane) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.loading_lwp_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isInActivity = true;
        // mLoadingManager exists only after the consent callback has run, so every lifecycle
        // forward checks for null.
        if (mLoadingManager != null)
            mLoadingManager.onResume();
    }

    @Override
    public void onStop() {
        // LoadingManager is notified before the flag is cleared and before the superclass stops.
        if (mLoadingManager != null)
            mLoadingManager.onStop();
        isInActivity = false;
        super.onStop();
    }

    @Override
    public void onPause() {
        if (mLoadingManager != null)
            mLoadingManager.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the native ad's resources. It is null if no ad ever loaded.
        if (loadedNativeAd != null)
            loadedNativeAd.destroy();
        super.onDestroy();
    }

    /**
     * This listener callback is required, but the activity takes no action when loading finishes.
     */
    @Override
    public void loadingFinished() {
        // do nothing
    }

    @Override
    public void onInterstitialAdDismissedFullScreenContent() {
        goToLWPPreview();
    }

    @Override
    public void onInterstitialAdFailedToShowFullScreenContent() {
        goToLWPPreview();
    }
}
