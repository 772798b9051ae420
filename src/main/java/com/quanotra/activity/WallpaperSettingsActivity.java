/*
 * Preference screen for the wallpaper, backed by the shared preferences file named by
 * WallpaperService.SHARED_PREFS_NAME. onCreate locks small screens to portrait and loads one of
 * two preference XML files. It adds the more-apps and privacy items, attaches change listeners,
 * and fills the native ad item. It also registers a receiver that forwards background-unlock
 * broadcasts to the open backgrounds dialog. The banner is loaded in onResume, paused in onPause,
 * and destroyed together with the receiver in onDestroy. Changes to the option keys may show an
 * interstitial.
 */
package com.quanotra.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.quanotra.R;
import com.quanotra.WallpaperService;
import com.quanotra.helpers.AdMobInterstitialHelper;
import com.quanotra.helpers.BannerHelper;
import com.quanotra.settings.BgSettingsItem;
import com.quanotra.settings.MoreAppsSettingsItem;
import com.quanotra.settings.NativePreferenceSettingsItem;
import com.quanotra.settings.PrivacyPolicyPreference;

import java.util.Random;

public class WallpaperSettingsActivity extends PreferenceActivity implements
			SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener, BgSettingsItem.IBackgroundsDialogChanges {
	
	PreferenceScreen mPreferenceScreen;
	Preference speed;
	private InterstitialAd mInterstitialAd;
	MoreAppsSettingsItem mMoreAppsSettingsItem;
	BgSettingsItem bgDialog;
	/**
	 * Set to false in onCreate.
	 */
	boolean displayedOnEnterSettings;
	IntentFilter intentFilter;
	BroadcastReceiver mReceiver;

	PrivacyPolicyPreference privacyPolicyPreference;

	RelativeLayout rlAdViewHolder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity_layout);

        displayedOnEnterSettings = false;

        rlAdViewHolder = findViewById(R.id.rlAdViewHolder);
		
		// lock small screens to portrait
		DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
		// Diagonal size in inches, taken as the pixel diagonal divided by the density. For
		// example, 1080x1920 at 480 dpi gives about 2203 / 480 ≈ 4.6 inches, so the screen is
		// locked to portrait.
		double diagonalInches = Math.sqrt(dm.widthPixels * dm.widthPixels
				+ dm.heightPixels * dm.heightPixels) / dm.densityDpi;
		if (diagonalInches < 6) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		SharedPreferences prefs = getSharedPreferences(WallpaperService.SHARED_PREFS_NAME, MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(this);

		// The name is set before the XML is inflated, so the preferences read and write this file.
		getPreferenceManager().setSharedPreferencesName(WallpaperService.SHARED_PREFS_NAME);
		// Any casing of "yes" selects the layout that includes more apps.
		addPreferencesFromResource((getString(R.string.enableMoreAppsOptionOnSettingsScreen).equalsIgnoreCase("YES")) ? R.xml.wp_settings_more_apps : R.xml.wp_settings);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		mPreferenceScreen = getPreferenceScreen();

		// Both helpers add items to mPreferenceScreen, so they must run after getPreferenceScreen
		// has assigned it.
		setupMoreAppsPreference();
		setupPrivacyPolicyPreference();

		speed = findPreference("optionTwo");
		if (speed != null) {
			speed.setOnPreferenceChangeListener(this);
		}

		bgDialog = (BgSettingsItem) findPreference("optionBackground");
		if (bgDialog != null) {
			bgDialog.setOnPreferenceChangeListener(this);
		}

		NativePreferenceSettingsItem nativeAdItem = (NativePreferenceSettingsItem) findPreference("nativeAdPreference");
		// Each loaded native ad is handed to the nativeAdPreference item, which renders it.
		new AdLoader.Builder(this, getString(R.string.admob_native)).forNativeAd(nativeAdItem::refreshNativeAd)
				.build().loadAd(new AdRequest.Builder().build());

		// The action is the package name joined directly to the suffix, with no separator, and
		// senders must build the same string.
		intentFilter = new IntentFilter(getPackageName() + "custom_intent_action");

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing extra reads as 1, and -1 means nothing to unlock. The index arrives
				// one-based and is passed zero-based, so 3 unlocks background index 2. It is only
				// acted on while the dialog is showing.
				int unlockIndex = intent.getIntExtra("bd_unlock_index", 1);
				if (unlockIndex == -1) return;

				if (bgDialog != null && bgDialog.isShowing()) {
					bgDialog.unlockBackgroundOnNotificationReceived(unlockIndex - 1);
				}
			}
		};

		// Registered as not exported, so only broadcasts from this app reach the receiver.
		ContextCompat.registerReceiver(this, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		final String key = preference.getKey();

		// handle fire interstitial ad here only
		if (key.equalsIgnoreCase("optionOne") ||
				key.equalsIgnoreCase("optionTwo") ||
				key.equalsIgnoreCase("optionBackground")) {

			if (getResources().getInteger(R.integer.option_changed_fire) > new Random().nextInt(100)) {
				AdMobInterstitialHelper.getInstance().showInterstitial(this, new AdMobInterstitialHelper.InterstitialListener() {
					@Override
					public void onInterstitialAdDismissedFullScreenContent() {

					}

					@Override
					public void onInterstitialAdFailedToShowFullScreenContent() {

					}
				});
			}
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		BannerHelper.INSTANCE.loadBannerInContainer(rlAdViewHolder, getString(R.string.admob_banner));
	}

	@Override
	protected void onPause() {
		super.onPause();

		BannerHelper.INSTANCE.pauseBanner(rlAdViewHolder);
	}
	
	@Override
	protected void onDestroy() {
		// Listener and receiver are removed before the superclass tears down. Nulling mReceiver
		// prevents a second unregister.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}

		BannerHelper.INSTANCE.destroyBanner(rlAdViewHolder);

		super.onDestroy();
	}

	/**
	 * The null check adds the item only once. Order 3 places it after any preference with a lower
	 * order.
	 */
	private void setupMoreAppsPreference() {
		if (mMoreAppsSettingsItem == null) {
			mMoreAppsSettingsItem = new MoreAppsSettingsItem(this);
			mMoreAppsSettingsItem.setKey("moreAppsPreference");
			mMoreAppsSettingsItem.setOrder(3);
			mPreferenceScreen.addPreference(mMoreAppsSettingsItem);
		}
	}

	/**
	 * Added once, at order 4, so it follows the more-apps item.
	 */
	private void setupPrivacyPolicyPreference() {
		if (privacyPolicyPreference == null) {
			privacyPolicyPreference = new PrivacyPolicyPreference(this);
			privacyPolicyPreference.setKey("privacyPolicyPreference");
			privacyPolicyPreference.setOrder(4);
			mPreferenceScreen.addPreference(privacyPolicyPreference);
		}
	}

	@Override
	public void onDialogDismissed() {

	}
}
