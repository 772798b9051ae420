/*
 * Sets up app-wide background state at startup and offers small static helpers. onCreate stores
 * the shared instance, reads the notification count from a string resource, collects the numbered
 * "bg" drawables by reflection into a sorted list, and on first run writes a boolean flag per
 * background into shared preferences. nextBackgroundToUnlock walks that same static list and those
 * flags, so it only finds anything after onCreate has filled the list. The remaining helpers find
 * the Activity behind a Context and shorten text.
 */
package com.quanotra;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.quanotra.helpers.AppOpenManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

public class NativeWallpaperApplication extends Application {

    public static final String BGD_PREFIX = "backgrounds_";

    public static final String BGD_TO_UNLOCK_INDEX = "bd_unlock_index";

    public static final String CUSTOM_INTENT_ACTION = "custom_intent_action";

    //Shared Instance
    public static NativeWallpaperApplication INSTANCE;

    public static int NUM_OF_NOTIFICATIONS = 5;

    public static int TOTAL_NUM_OF_BGDS = 10;

    public static ArrayList<Integer> listOfBgds = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The static fields are overwritten here, so code reading them before onCreate sees the
        // initial defaults (5, 10 and an empty list).
        INSTANCE = this;
        NUM_OF_NOTIFICATIONS = Integer.parseInt(getApplicationContext().getResources().getString(R.string.number_of_notifications));
        listOfBgds = getListOfBgds();
        // This must follow the list build, because the fallback branch of setupBackgroundsStates
        // uses this count.
        TOTAL_NUM_OF_BGDS = listOfBgds.size();
        setupBackgroundsStates(listOfBgds);
    }

    /**
     * Find the activity for the given Context.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else {
                // Unwraps one ContextWrapper layer per call until an Activity is reached; a base
                // that is null or not a wrapper ends with null.
                return getActivity(((ContextWrapper) context).getBaseContext());
            }
        }

        return null;
    }

    /**
     * Retrieve Backgrounds from resources (drawables)
     */
    private ArrayList<Integer> getListOfBgds(){
        final ArrayList<Integer> bgds = new ArrayList<>();

        for (Field f : R.drawable.class.getFields()) {
            try {
                // Only names starting with "bg" and followed by a digit pass; "bg" alone is too short,
                // and for anything else parseInt throws NumberFormatException, which is caught here,
                // so that field is skipped.
                if (f.getName() != null && f.getName().length() > 2 && f.getName().startsWith("bg") && Integer.parseInt(String.valueOf(f.getName().charAt(2))) > -1) {
                    // The whole suffix must parse, so "bg12" yields 12, while "bg1a" throws
                    // NumberFormatException, a subclass of IllegalArgumentException, and is
                    // skipped.
                    bgds.add(Integer.parseInt(f.getName().substring(2)));
                }
            } catch (IllegalArgumentException ignored) {
            }
        }

        // Numeric order puts 2 before 10, which fixes the index order used by setup and by
        // nextBackgroundToUnlock.
        Collections.sort(bgds); //sorted!

        return bgds;
    }

    /**
     * Set up initial index number of backgrounds that should be already unlocked and the rest locked
     */
    private void setupBackgroundsStates(final ArrayList<Integer> bgds) {

        // The default of -1 marks that no count is stored under "Brojac", which selects the
        // fallback branch below.
        final int initialNumOfUnlockedBgds = getSharedPreferences(WallpaperService.SHARED_PREFS_NAME, MODE_PRIVATE).getInt("Brojac", -1);

        final boolean areStatesSetup = getSharedPreferences(WallpaperService.SHARED_PREFS_NAME, MODE_PRIVATE).contains(BGD_PREFIX + 1);

        // Once the key for background number 1 exists, nothing is rewritten, so stored flags
        // survive later launches.
        if (!areStatesSetup) {
            int index = 0;
            for (int bgd : bgds) {
                index = index + 1;
                // With a stored count of 3 and 10 backgrounds, the first 3 in sorted order get
                // false and the other 7 get true.
                if (initialNumOfUnlockedBgds > -1) {

                    if (index <= initialNumOfUnlockedBgds) {
                        getSharedPreferences(WallpaperService.SHARED_PREFS_NAME, MODE_PRIVATE)
                                .edit()
                                .putBoolean(BGD_PREFIX + bgd, false)
                                .apply();
                    } else {
                        getSharedPreferences(WallpaperService.SHARED_PREFS_NAME, MODE_PRIVATE)
                                .edit()
                                .putBoolean(BGD_PREFIX + bgd, true)
                                .apply();
                    }
                } else {

                    // Without a stored count, 10 backgrounds and 5 notifications give false to the
                    // first 5 and true to the last 5.
                    if (index <= (TOTAL_NUM_OF_BGDS - NUM_OF_NOTIFICATIONS)) {

                        getSharedPreferences(WallpaperService.SHARED_PREFS_NAME, MODE_PRIVATE)
                                .edit()
                                .putBoolean(BGD_PREFIX + bgd, false)
                                .apply();
                    } else {
                        getSharedPreferences(WallpaperService.SHARED_PREFS_NAME, MODE_PRIVATE)
                                .edit()
                                .putBoolean(BGD_PREFIX + bgd, true)
                                .apply();
                    }
                }
            }
        }
    }

    /**
     * Returns the first background whose stored flag is set, or -1 if there is none.
     */
    public static int nextBackgroundToUnlock(Context context){

        // The scan runs in ascending background number, so the lowest-numbered background whose
        // flag is true wins.
        for (int bgd : listOfBgds) {
            if (context.getSharedPreferences(WallpaperService.SHARED_PREFS_NAME, MODE_PRIVATE)
                    .getBoolean(BGD_PREFIX + bgd, false)) {
                return bgd;
            } else continue;
        }
        return -1;
    }

    public static AppOpenManager appOpenManager;

    public static String formatTitleText(String title, int maxNumb){
        // Null or empty titles come back unchanged; "Brazil Carnival" with a maximum of 6 becomes
        // "Brazil…".
        if(title != null && !title.equalsIgnoreCase("") && title.length() > maxNumb) {
            return title.subSequence(0, maxNumb)+ "\u2026";
        } else return title;
    }

    public static String formatCallToActionText(String callToAction){
        // Longer text is cut to its first 25 characters with no ellipsis, unlike formatTitleText.
        if(callToAction != null && !callToAction.equalsIgnoreCase("") && callToAction.length() > 25) {
            return callToAction.subSequence(0, 25).toString();
        } else return callToAction;
    }
}
