/*
 * Runs the consent helper against the consent library with IAB TCF strings written to the default
 * shared preferences, and checks which case it reports. Each call starts from a reset consent
 * state and is followed by idling the looper so asynchronous answers arrive. When consent is
 * already stored, the answer comes synchronously instead. The failure hooks on the library classes
 * are static, so they are cleared after each test.
 */
package com.quanotra.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UMPHelperTest {

    /**
     * Holds 755 characters with only the last one set, so a vendor string built from it grants
     * vendor 755 and no other.
     */
    private static final String VENDOR_755 = "0".repeat(754) + "1";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void consentServiceAnswers() {
        ConsentInformation.updateError = null;
        UserMessagingPlatform.formError = null;
    }

    /** The cases reported for one call, from a state with no consent stored. */
    private List<Integer> cases(String purposeConsents, String vendorConsents, String purposeInterests, String vendorInterests) {
        // gdprApplies is 0 when no purpose string is given. A null string is put as null, which
        // removes the key.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt("IABTCF_gdprApplies", purposeConsents == null ? 0 : 1)
                .putString("IABTCF_PurposeConsents", purposeConsents)
                .putString("IABTCF_VendorConsents", vendorConsents)
                .putString("IABTCF_PurposeLegitimateInterests", purposeInterests)
                .putString("IABTCF_VendorLegitimateInterests", vendorInterests)
                .commit();
        UserMessagingPlatform.getConsentInformation(activity).reset();
        List<Integer> cases = new ArrayList<>();
        // Every reported case is collected, so a list of one shows that the helper answered
        // exactly once.
        UMPHelper.INSTANCE.setupGDPRConsent(activity, 30, "", consentCase -> {
            cases.add(consentCase);
            return null;
        });
        shadowOf(Looper.getMainLooper()).idle();
        return cases;
    }

    @Test
    public void consentCases() {
        assertEquals(List.of(UMPHelper.AGREE_WITH_ALL_CONSENTS), cases(null, null, null, null));
        // All ten purposes consented with the vendor allowed gives full consent.
        assertEquals(List.of(UMPHelper.AGREE_WITH_ALL_CONSENTS), cases("1111111111", VENDOR_755, "", ""));
        // Purposes 2, 7, 9 and 10 by legitimate interest; 3 and 4 refused.
        assertEquals(List.of(UMPHelper.NON_PERSONALIZED_ADS), cases("1000000000", VENDOR_755, "0100001011", VENDOR_755));
        // Consent to purposes 1, 2, 7, 9 and 10 alone gives non-personalized ads.
        assertEquals(List.of(UMPHelper.NON_PERSONALIZED_ADS), cases("1100001011", VENDOR_755, "", ""));
        // The answer is no consent in three cases: without the vendor, without purpose 1, or with
        // purposes by legitimate interest but no vendor interest.
        assertEquals(List.of(UMPHelper.DO_NOT_CONSENT), cases("1111111111", "", "", ""));
        assertEquals(List.of(UMPHelper.DO_NOT_CONSENT), cases("0111111111", VENDOR_755, "", ""));
        assertEquals(List.of(UMPHelper.DO_NOT_CONSENT), cases("1000000000", VENDOR_755, "0100001011", ""));
    }

    @Test
    public void failuresGiveConsentErrorOnce() {
        // An update failure and a form failure each produce a single CONSENT_ERROR.
        ConsentInformation.updateError = new FormError(2, "no network");
        assertEquals(List.of(UMPHelper.CONSENT_ERROR), cases(null, null, null, null));

        ConsentInformation.updateError = null;
        UserMessagingPlatform.formError = new FormError(1, "form failed");
        assertEquals(List.of(UMPHelper.CONSENT_ERROR), cases(null, null, null, null));
    }

    @Test
    public void storedConsentAnswersAtOnceAndResetClearsIt() {
        cases(null, null, null, null);
        List<Integer> cases = new ArrayList<>();
        UMPHelper.INSTANCE.setupGDPRConsent(activity, 30, "", consentCase -> {
            cases.add(consentCase);
            return null;
        });
        // The second call answers before any idling, and nothing more is added afterwards.
        assertEquals(List.of(UMPHelper.AGREE_WITH_ALL_CONSENTS), cases);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(UMPHelper.AGREE_WITH_ALL_CONSENTS), cases);

        // Resetting drops the stored consent, so ads can no longer be requested.
        UMPHelper.INSTANCE.resetGDPRConsentState();
        assertFalse(UserMessagingPlatform.getConsentInformation(activity).canRequestAds());
    }
}
