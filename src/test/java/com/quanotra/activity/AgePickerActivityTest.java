/*
 * Exercises the age screen, which has three parts: a number picker of eight ranges, an agree
 * button, and a policy line with one tappable link. Agreeing stores the chosen range's lower bound
 * as userAge and moves on to MainActivity. A screen opened once userAge exists hands off straight
 * away, so each check starts from preferences without that key.
 */
package com.quanotra.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.quanotra.R;
import com.quanotra.WallpaperService;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgePickerActivityTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(WallpaperService.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

    /**
     * Checks both the hand-off to MainActivity and that this screen is closing.
     */
    private static void assertStartsMain(AgePickerActivity activity) {
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeingStoresTheRangesLowerBound() {
        AgePickerActivity activity = Robolectric.buildActivity(AgePickerActivity.class).setup().get();
        NumberPicker picker = activity.findViewById(R.id.agePicker);
        // Picker values are 1-based, so value 4 is the placeholder "- -" that the screen opens on.
        assertArrayEquals(new String[]{"1-8", "9-12", "13-17", "- -", "18-25", "26-40", "41-64", "65+"}, picker.getDisplayedValues());
        assertEquals(4, picker.getValue());

        // Agreeing on the placeholder stores nothing, starts nothing and leaves the picker at
        // alpha 0.
        activity.findViewById(R.id.btnIAgree).performClick();
        assertFalse(prefs.contains("userAge"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0f, picker.getAlpha(), 0f);

        // Value 6 is "26-40", so 26 is stored.
        picker.setValue(6);
        activity.findViewById(R.id.btnIAgree).performClick();
        assertEquals(26, prefs.getInt("userAge", -1));
        assertStartsMain(activity);

        // userAge is stored by now, so a new screen hands off during setup without any click.
        assertStartsMain(Robolectric.buildActivity(AgePickerActivity.class).setup().get());
    }

    @Test
    public void everyRangeButThePlaceholderMapsToItsLowerBound() {
        // The array is indexed by value - 1. The 0 for the placeholder is only the read default,
        // because nothing is stored and the screen stays open.
        int[] lowerBounds = {1, 9, 13, 0, 18, 26, 41, 65};
        for (int value = 1; value <= 8; value++) {
            prefs.edit().clear().commit();
            AgePickerActivity activity = Robolectric.buildActivity(AgePickerActivity.class).setup().get();
            ((NumberPicker) activity.findViewById(R.id.agePicker)).setValue(value);
            activity.findViewById(R.id.btnIAgree).performClick();
            assertEquals("value " + value, lowerBounds[value - 1], prefs.getInt("userAge", 0));
            assertEquals(value != 4, activity.isFinishing());
        }
    }

    @Test
    public void privacyAndTermsOpensThePolicy() {
        AgePickerActivity activity = Robolectric.buildActivity(AgePickerActivity.class).setup().get();
        TextView description = activity.findViewById(R.id.txtPolicyAgreementDescription);
        Spanned text = (Spanned) description.getText();
        // Expects exactly one link span, covering the privacy-and-terms string; clicking it opens
        // the policy URL in a view intent.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals(activity.getString(R.string.txt_privacy_and_terms),
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        links[0].onClick(description);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.privacyPolicyUrl)), view.getData());
    }
}
