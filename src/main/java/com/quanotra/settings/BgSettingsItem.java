/*
 * Presents a preference dialog that lists a fixed number of backgrounds as rows, each with a
 * title, a lock icon and a radio button, and stores the picked value under the key
 * optionBackground. onBindDialogView builds the rows every time the dialog binds. Unlocked rows
 * save and close at once, while locked rows, chosen by backgrounds_N flags in the wallpaper
 * service's preference file, open an alert. When the rewarded-video feature is on and an ad has
 * loaded, that alert offers a video, and the ad's dismiss callback unlocks and selects the row
 * remembered in clickedBackgroundID. On dismissal the preference change listener and the hosting
 * activity are both notified.
 */
package com.quanotra.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.quanotra.NativeWallpaperApplication;
import com.quanotra.R;
import com.quanotra.WallpaperService;

public class BgSettingsItem extends DialogPreference {

    /** Names of all backgrounds shown in the dialog. */
    String[] bgNames;

    /** Values of all backgrounds, e.g. "bg1". */
    String[] bgValues;

    /** Currently selected background value. */
    String selectedBg;

    /**
     * Store holding optionBackground; onBindDialogView fetches it again so the dialog reads the
     * store in place at bind time.
     */
    SharedPreferences prefs;

    /** Row holding the title, the lock icon and the radio button. */
    LinearLayout[] rbBgRow;

    /**
     * Parallel arrays indexed by row position from 0 to TOTAL_NUM_OF_BGDS - 1; index i always maps
     * to value bg(i+1) and lock key backgrounds_(i+1).
     */
    RadioButton[] rbBg;

    TextView[] tvBg;

    ImageView[] lock;

    /** Root container inside the dialog holding the background rows. */
    LinearLayout bgSelectionMain;

    FrameLayout frNativeAdLayout;

    Context context;

    LayoutInflater mInflater;

    /**
     * Set in showDialog and cleared in onDismiss; it is what isShowing reports.
     */
    boolean bgDialogIsShowing = false;

    /**
     * Null until a load succeeds, and set back to null when a load fails or a shown ad is
     * dismissed or fails to show, so a non-null value means an ad is ready to show once.
     */
    private RewardedAd rewardedAd;

    /**
     * Raised by the reward callback while the ad is on screen, then read and cleared when the ad
     * is dismissed, so a video closed before the reward is earned unlocks nothing.
     */
    boolean isVideoWatched = false;

    /**
     * Row index of the locked background whose unlock was last offered; showWatchVideoAlert writes
     * it and unlockBackgroundOnWatchedVideo reads it after the video.
     */
    int clickedBackgroundID;

    /**
     * Both alerts are built on first use and reused afterwards.
     */
    AlertDialog lockBackgroundDialog;

    AlertDialog watchVideoToUnlockDialog;

    /** Listener handling clicks on unlocked backgrounds. */
    View.OnClickListener bgOnClickListener;

    private final String TAG = "BgSettingsItem";

    /**
     * The hosting activity, told after each dismissal.
     */
    IBackgroundsDialogChanges backgroundsDialogChangesListener;

    /**
     * Read once from a boolean resource; when it is false no ad is loaded and every locked row
     * only shows the plain lock alert.
     */
    private boolean isUnlockByWatchingVideoAvailable = false;

    /**
     * The context must be an Activity that implements IBackgroundsDialogChanges, otherwise the
     * cast below throws ClassCastException and the preference cannot be created. The rewarded ad
     * is requested only here, so each instance loads at most one ad.
     */
    public BgSettingsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefs = getSharedPreferences();
        this.context = context;

        isUnlockByWatchingVideoAvailable = context.getResources().getBoolean(R.bool.enableUnlockBackgroundByWatchingVideo);

        mInflater = ((LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        /* activity should implement listener to dialog changes */
        backgroundsDialogChangesListener = (BgSettingsItem.IBackgroundsDialogChanges) (Activity) this.context;

        if (isUnlockByWatchingVideoAvailable) {
            createAndLoadRewardedAd(this.context);
        }
    }

    /**
     * Checks only for a loaded ad; whether the feature is enabled is tested by the caller.
     */
    private boolean isRewardVideoAvailable(){
        return rewardedAd != null;
    }

    /** Shows the rewarded video ad. */
    private void showVideoReward(Context context){
        // The ad API needs an Activity to present over, so the context must be one; the reward
        // lambda only raises isVideoWatched, and the unlock itself waits for the dismiss callback.
        Activity activityContext = (Activity) context;
        rewardedAd.show(activityContext, rewardItem -> {
            // Handle the reward.
            Log.d(TAG, "The user earned the reward.");

            isVideoWatched = true;


        });
    }

    private void createAndLoadRewardedAd(Context context) {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loads asynchronously with the ad unit id from string resources; the result arrives
        // through the callbacks below, so rewardedAd stays null until onAdLoaded runs.
        RewardedAd.load(context, context.getString(R.string.admob_reward_video), adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d(TAG, loadAdError.toString());
                    rewardedAd = null;
                }

                @Override
                public void onAdLoaded(RewardedAd ad) {
                    BgSettingsItem.this.rewardedAd = ad;

                    // The full-screen callback is attached as soon as the ad loads so that
                    // dismissal can finish the unlock flow.
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.
                            Log.d(TAG, "Ad was clicked.");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            // Set the ad reference to null so you don't show the ad a second time.
                            Log.d(TAG, "Ad dismissed fullscreen content.");
                            // Clearing the reference keeps the same ad from being shown twice;
                            // because no other load is requested, later lock clicks fall back to
                            // showLockAlert.
                            rewardedAd = null;

                            // The unlock runs only after the ad closes, and only if the reward
                            // fired during it; the flag is reset first so that a later dismissal
                            // cannot repeat the unlock.
                            if (isVideoWatched) {
                                isVideoWatched = false;
                                unlockBackgroundOnWatchedVideo();
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when ad fails to show.
                            Log.e(TAG, "Ad failed to show fullscreen content.");
                            rewardedAd = null;
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                            Log.d(TAG, "Ad recorded an impression.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d(TAG, "Ad showed fullscreen content.");
                        }
                    });
                }
            });
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        super.onPrepareDialogBuilder(builder);
        // With no positive button the dialog has no OK; a selection is saved and the dialog closed
        // straight from the row click listener.
        builder.setPositiveButton(null, null);
    }

    /** Constructs radio buttons on creation. */
    @Override
    protected void onBindDialogView(View view) {

        prefs = getSharedPreferences();

        bgNames = new String[
                NativeWallpaperApplication.TOTAL_NUM_OF_BGDS];

        bgValues = new String[
                NativeWallpaperApplication.TOTAL_NUM_OF_BGDS];

        // Names and values come from the position: for i = 0 the name is the optionOneTitle string
        // plus " 1" and the value is "bg1", and for i = 2 they end in 3 and "bg3".
        int i = 0;
        String optionTitle=context.getResources().getString(R.string.optionOneTitle);
        while (i < bgNames.length) {
            bgNames[i] = optionTitle+" "+(i + 1);
            bgValues[i] = "bg"+(i+1);
            i++;
        }

        // Default value
        selectedBg = prefs.getString("optionBackground", bgValues[0]);


        // Instantiates the arrays
        int numOfElements = bgNames.length;
        // The arrays below are recreated on every bind, so later unlock calls act on the rows of
        // the most recent bind.
        bgSelectionMain = view.findViewById(R.id.bgSelectionMain);
        frNativeAdLayout = view.findViewById(R.id.flNativeItemRoot);



        rbBgRow = new LinearLayout[numOfElements];
        rbBg = new RadioButton[numOfElements];
        tvBg = new TextView[numOfElements];
        lock = new ImageView[numOfElements];
        // Creates an unchecked radio button for each element in the
        // radiogroup
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are given in pixels, not dp, so their size on screen varies with density.
        rowParams.setMargins(20, 5, 20, 5);
        rowParams.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = 5;
        textParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // Text and lock have zero width and split the row space left over by weights 8 to 2: with
        // 500 px left after the radio button and margins, the text gets 400 px and the lock 100
        // px.
        textParams.weight = 8f;

        LinearLayout.LayoutParams radioButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        radioButtonParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams lockParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lockParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        lockParams.weight = 2f;

        bgOnClickListener = v -> {
            try{
                // Row tags hold the index as a string, so tag "2" gives "bg3". If parsing fails,
                // selectedBg keeps its old value and that old value is still saved below.
                int searchTag = Integer.parseInt((String)v.getTag());
                selectedBg = "bg"+(searchTag+1);
            }  catch (Exception e){
                Log.i("MyWallp", "selectedBg parsing int exception");
            }
            updateCheckedButton();

                /* save to preference */
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("optionBackground", selectedBg);
            // commit writes synchronously, so the value is stored before the dialog closes and
            // onDismiss reports it.
            editor.commit();

                /* Close dialog */
            getDialog().dismiss();
        };

        View.OnClickListener lockOnClickListener = v -> {
            // A locked row offers the video only when the feature is on and an ad is loaded; in
            // every other case it shows the plain lock alert.
            if (isUnlockByWatchingVideoAvailable) {
                if (isRewardVideoAvailable()) {
                    try{
                        int searchTag = Integer.parseInt((String)v.getTag());
                        showWatchVideoAlert(searchTag);
                    }  catch (Exception e){

                    }
                } else {
                    showLockAlert();
                }
            } else {
                showLockAlert();
            }
        };


        for (i = 0; i < numOfElements; i++) {

            rbBgRow[i] = new LinearLayout(context);
            rbBgRow[i].setLayoutParams(rowParams);
            rbBgRow[i].setOrientation(LinearLayout.HORIZONTAL);
            // Only the row takes clicks; the text and radio button are non-clickable, so a tap
            // anywhere in the row reaches the row's listener.
            rbBgRow[i].setClickable(true);

            tvBg[i] = new TextView(context);
            tvBg[i].setTextSize(20);
            tvBg[i].setLayoutParams(textParams);
            tvBg[i].setClickable(false);
            tvBg[i].setText(bgNames[i]);

            lock[i] = new ImageView(context);
            lock[i].setLayoutParams(lockParams);
            lock[i].setImageResource(R.drawable.katanac1);
            lock[i].setAdjustViewBounds(true);

            rbBg[i] = new RadioButton(context);
            rbBg[i].setLayoutParams(radioButtonParams);
            rbBg[i].setClickable(false);

            // Locks
            SharedPreferences sharedPreferences = context.getSharedPreferences(WallpaperService.SHARED_PREFS_NAME,
                                                                               Context.MODE_PRIVATE);

            // A true flag marks the background as locked, and a missing flag counts as unlocked.
            // Locked rows get a disabled radio button; unlocked rows hide the lock with INVISIBLE,
            // which keeps its space so the titles stay aligned.
            if(sharedPreferences.getBoolean("backgrounds_"+(i+1), false)) {
                rbBgRow[i].setOnClickListener(lockOnClickListener);
                rbBg[i].setEnabled(false);
            }
            else {
                rbBgRow[i].setOnClickListener(bgOnClickListener);
                lock[i].setVisibility(View.INVISIBLE);
            }

            // The zero-based index that both click listeners parse.
            rbBgRow[i].setTag(""+i);
            rbBgRow[i].addView(tvBg[i]);
            rbBgRow[i].addView(lock[i]);
            rbBgRow[i].addView(rbBg[i]);
            bgSelectionMain.addView(rbBgRow[i]);
        }
        // Runs after all rows exist so that the stored value, or bg1 by default, shows as checked.
        updateCheckedButton();

        super.onBindDialogView(view);
    }



    /**
     * Updates selected value of a radio button.
     */
    void updateCheckedButton() {
        // Clears every button, then checks the first value that matches selectedBg ignoring case;
        // a value that matches none leaves all of them unchecked.
        for (int i = 0; i < rbBg.length; i++) {
            rbBg[i].setChecked(false);
        }
        for (int i = 0; i < rbBg.length; i++) {
            if (selectedBg.equalsIgnoreCase(bgValues[i])) {
                rbBg[i].setChecked(true);
                break;
            }
        }
    }

    private void showLockAlert(){
        // The isShowing check keeps a second click from stacking another copy; the alert is not
        // cancelable, so only its button closes it.
        if (lockBackgroundDialog == null) {
            lockBackgroundDialog = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.alert_background_locked_title))
                    .setMessage(context.getString(R.string.alert_background_locked_message))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_launcher)
                    .create();
        }

        if (!lockBackgroundDialog.isShowing()) {
            lockBackgroundDialog.show();
        }
    }

    private void showWatchVideoAlert(int searchTag){
        // The index is stored before the reused dialog is shown, so its Yes button always acts on
        // the row clicked most recently.
        clickedBackgroundID = searchTag;
        if (watchVideoToUnlockDialog == null) {
            watchVideoToUnlockDialog = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.alert_background_locked_title))
                    .setMessage(context.getString(R.string.alert_watch_video_to_unlock_message))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showVideoReward(context);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_launcher)
                    .create();
        }

        if (!watchVideoToUnlockDialog.isShowing()) {
            watchVideoToUnlockDialog.show();
        }
    }

    /**
     * Runs from the ad dismiss callback and relies on the row arrays from the last
     * onBindDialogView and on clickedBackgroundID. It clears the lock flag with apply, which
     * writes asynchronously, and saves the background as selected with commit, which writes
     * synchronously. It then rewires the row to the normal click listener and leaves the dialog
     * open with that row checked.
     */
    public void unlockBackgroundOnWatchedVideo() {
        SharedPreferences settings = context.getSharedPreferences(WallpaperService.SHARED_PREFS_NAME,
                                                                  Context.MODE_PRIVATE);
        SharedPreferences.Editor lockEditor = settings.edit();
        lockEditor.putBoolean("backgrounds_"+(clickedBackgroundID+1), false);
        lockEditor.apply();


        selectedBg = "bg"+(clickedBackgroundID+1);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("optionBackground", selectedBg);
        editor.commit();

        rbBgRow[clickedBackgroundID].setTag(""+clickedBackgroundID);
        rbBgRow[clickedBackgroundID].setOnClickListener(bgOnClickListener);
        lock[clickedBackgroundID].setVisibility(View.INVISIBLE);
        rbBg[clickedBackgroundID].setEnabled(true);

        rbBg[clickedBackgroundID].setChecked(true);

        // Every button is cleared before the unlocked one is checked, so exactly one stays
        // checked.
        for (int i = 0; i < rbBg.length; i++) {
            rbBg[i].setChecked(false);
        }

        rbBg[clickedBackgroundID].setChecked(true);
    }

    /**
     * Unlocks a row without selecting it: the views are rewired first, then the flag is cleared.
     * searchTag is the zero-based row index and must be below the number of rows built by the last
     * onBindDialogView.
     */
    public void unlockBackgroundOnNotificationReceived(int searchTag) {
        rbBgRow[searchTag].setOnClickListener(bgOnClickListener);
        lock[searchTag].setVisibility(View.INVISIBLE);
        rbBg[searchTag].setEnabled(true);

        SharedPreferences settings = context.getSharedPreferences(WallpaperService.SHARED_PREFS_NAME,
                                                                  Context.MODE_PRIVATE);
        SharedPreferences.Editor lockEditor = settings.edit();
        lockEditor.putBoolean("backgrounds_"+(searchTag+1), false);
        lockEditor.apply();
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        bgDialogIsShowing = true;
    }

    /** Called when the dialog is dismissed. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        /**
         * Notify the listeners, going through preferece view hierarchy
         **/
        callChangeListener(selectedBg);

        // Cleared only after callChangeListener has run, so a change listener still sees isShowing
        // return true.
        bgDialogIsShowing = false;

        if (null != backgroundsDialogChangesListener) {
            backgroundsDialogChangesListener.onDialogDismissed();
        }
    }

    /** Reports the dialog state. */
    public boolean isShowing() {
        return bgDialogIsShowing;
    }


    /**
     * Implemented by the hosting activity; onDialogDismissed runs on every dismissal, after the
     * preference change listener.
     */
    public interface IBackgroundsDialogChanges {
        public void onDialogDismissed();
    }
}
