package com.quanotra.helpers

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

/**
 * Singleton to control consents.
 */
object UMPHelper {

    /**
     * Result codes passed to adsHandler.
     */
    const val AGREE_WITH_ALL_CONSENTS = 1
    const val NON_PERSONALIZED_ADS = 2
    const val DO_NOT_CONSENT = 3
    const val CONSENT_ERROR = 4

    private const val TAG = "UMPHelper_TAG"

    private lateinit var consentInformation: ConsentInformation

    /**
     * Set once a consent case has been reported. It keeps adsHandler from getting a second case
     * and stops the update and form failure callbacks from reporting CONSENT_ERROR afterwards.
     */
    private var isRequestingAdsStarted = false

    /**
     * An empty testDeviceHashedID builds normal parameters; any other value forces the EEA debug
     * geography for that hashed device.
     */
    fun setupGDPRConsent(
            activity: Activity,
            userAge: Int,
            testDeviceHashedID: String = "",
            adsHandler: (Int) -> Unit) {
        var parameters: ConsentRequestParameters
        // Cleared so that each call can report a case again.
        isRequestingAdsStarted = false

        if (testDeviceHashedID.isEmpty()) {
            // Ages below 16 are tagged as under the age of consent: 15 gives true, 16 gives false.
            parameters = ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(userAge < 16)
                    .build()
        } else {
            val debugSettings =
                    ConsentDebugSettings.Builder(activity)
                            .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                            .addTestDeviceHashedId(testDeviceHashedID)
                            .build()
            parameters = ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(userAge < 16)
                    .setConsentDebugSettings(debugSettings)
                    .build()
        }

        consentInformation =
                UserMessagingPlatform.getConsentInformation(activity)
        // The update runs asynchronously; the immediate handleConsentCases call below uses
        // whatever consent info is already stored.
        consentInformation.requestConsentInfoUpdate(
                activity,
                parameters,
                {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            activity,
                            { formError ->
                                if (formError != null) {
                                    // Consent gathering failed.
                                    Log.w(
                                            TAG,
                                            String.format(
                                                    "%s: %s",
                                                    formError.errorCode,
                                                    formError.message
                                            )
                                    )
                                    // Reported only if no case was handed out yet, like an
                                    // update failure.
                                    if (!isRequestingAdsStarted) {
                                        adsHandler(CONSENT_ERROR)
                                    }
                                    return@loadAndShowConsentFormIfRequired
                                }

                                // Rechecks with the updated info; it does nothing if the immediate
                                // check already reported.
                                handleConsentCases(activity, adsHandler)
                            }
                    )
                },
                { requestConsentError ->
                    // Consent gathering failed.
                    Log.w(
                            TAG,
                            String.format(
                                    "%s: %s",
                                    requestConsentError.errorCode,
                                    requestConsentError.message
                            )
                    )
                    // Reported only if no case was handed out yet, because consent stored earlier
                    // may already allow ads.
                    if (!isRequestingAdsStarted) {
                        adsHandler(CONSENT_ERROR)
                    }
                }
        )

        // Try right away with the consent information that is already available.
        handleConsentCases(activity, adsHandler)
    }

    private fun handleConsentCases(activity: Activity, adsHandler: (Int) -> Unit) {
        if (isRequestingAdsStarted) {
            return
        }

        // When ads cannot be requested, nothing is reported here; the callbacks in
        // setupGDPRConsent report later.
        if (canRequestAds()) {
            isRequestingAdsStarted = true

            if (isGDPRUser(activity)) {
                if (canShowPersonalizedAds(activity)) {
                    adsHandler(AGREE_WITH_ALL_CONSENTS)
                } else if (canShowAnyAds(activity)) {
                    adsHandler(NON_PERSONALIZED_ADS)
                } else {
                    adsHandler(DO_NOT_CONSENT)
                }
            } else {
                // Outside GDPR the TCF strings are not checked.
                adsHandler(AGREE_WITH_ALL_CONSENTS)
            }
        }
    }

    /**
     * Retrieves the SDK's consent information to determine if the SDK is capable of requesting ads.
     *
     * @return A boolean indicating whether the SDK has consent information to request an ad.
     */
    private fun canRequestAds(): Boolean {
        return consentInformation.canRequestAds()
    }

    /**
     * Requires setupGDPRConsent to have run first; otherwise the lateinit consentInformation
     * throws UninitializedPropertyAccessException.
     */
    fun resetGDPRConsentState() {
        consentInformation.reset()
    }

    /**
     * A GDPR user is one for whom IABTCF_gdprApplies in the default SharedPreferences is 1.
     *
     * @param context context
     * @return true if GDPR applies to the user and false in other case
     */
    private fun isGDPRUser(context: Context): Boolean {
        // A missing key reads as 0, so that user is treated as non-GDPR.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("IABTCF_gdprApplies",
                        0) == 1
    }

    /**
     * Checks the following parameters from SharedPreferences:
     * IABTCF_PurposeConsents and
     * IABTCF_VendorConsents  - user permissions for purposes and vendors
     * IABTCF_PurposeLegitimateInterests and
     * IABTCF_VendorLegitimateInterests  - legitimate interests for purposes and vendors
     *
     * @param context context
     * @return true if the user does not universally refuse ads and false in other case
     */
    private fun canShowAnyAds(context: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val purposeConsents = prefs.getString("IABTCF_PurposeConsents", "") ?: ""
        val vendorConsents = prefs.getString("IABTCF_VendorConsents", "") ?: ""
        val vendorLITransparency = prefs.getString("IABTCF_VendorLegitimateInterests", "") ?: ""
        val purposeLITransparency = prefs.getString("IABTCF_PurposeLegitimateInterests", "") ?: ""

        // Both flags read position 755: one from the vendor consent string, one from the vendor
        // legitimate interest string.
        val hasAdMob = hasAttribute(vendorConsents, 755)
        val hasGoogleMobileAds = hasAttribute(vendorLITransparency, 755)

        // This differs from canShowPersonalizedAds only in requiring consent for purpose 1 alone
        // instead of 1, 3 and 4.
        return hasConsentFor(listOf(1), purposeConsents, hasAdMob)
                && hasConsentOrLegitimateInterestFor(
                listOf(2, 7, 9, 10),
                purposeConsents, purposeLITransparency, hasAdMob, hasGoogleMobileAds
        )
    }

    /**
     * Checks the following parameters from SharedPreferences:
     * IABTCF_PurposeConsents and
     * IABTCF_VendorConsents  - user permissions for purposes and vendors
     * IABTCF_PurposeLegitimateInterests and
     * IABTCF_VendorLegitimateInterests  - legitimate interests for purposes and vendors
     *
     * @param context context
     * @return true if the user allows the display of personalized ads and false in other case
     */
    private fun canShowPersonalizedAds(context: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val purposeConsents = prefs.getString("IABTCF_PurposeConsents", "") ?: ""
        val vendorConsents = prefs.getString("IABTCF_VendorConsents", "") ?: ""
        val vendorLITransparency = prefs.getString("IABTCF_VendorLegitimateInterests", "") ?: ""
        val purposeLITransparency = prefs.getString("IABTCF_PurposeLegitimateInterests", "") ?: ""

        val hasAdMob = hasAttribute(vendorConsents, 755)
        val hasGoogleMobileAds = hasAttribute(vendorLITransparency, 755)

        return hasConsentFor(listOf(1, 3, 4), purposeConsents, hasAdMob)
                && hasConsentOrLegitimateInterestFor(
                listOf(2, 7, 9, 10),
                purposeConsents, purposeLITransparency, hasAdMob, hasGoogleMobileAds
        )
    }

    /**
     * Checks if the index bit is set to 1 in the consent string
     *
     * @param input The consent data in the form of a String.
     * @param index Index to check in the consent String.
     * @return true if the index bit is set to 1 in the consent data and false in other case
     */
    private fun hasAttribute(input: String, index: Int): Boolean {
        // Positions are 1-based. For "0101", index 2 reads input[1] = '1' and gives true; index 5
        // is past length 4 and gives false. An empty string is false for any index ≥ 1, and index
        // 0 throws.
        return input.length >= index && input[index - 1] == '1'
    }

    /**
     * Checks if the user has given consent in the consent data for the purposeIds
     *
     * @param purposeIds       - the IDs of purposes to check the consent for.
     * @param purposeConsent   - the consent data in the form of a String about purposes.
     * @param hasVendorConsent - whether the user has given consent for the vendor
     * @return true if the user has given consent for the purposeIds and the vendor, false otherwise.
     */
    private fun hasConsentFor(
            purposeIds: List<Int>, purposeConsent: String, hasVendorConsent: Boolean
    ): Boolean {
        // Vendor consent is needed on top of every purpose bit; an empty purposeIds list reduces
        // to hasVendorConsent.
        return purposeIds.all {
            hasAttribute(purposeConsent, it)
        } && hasVendorConsent
    }

    /**
     * Checks if the user has given consent in the consent data
     * or has legitimate interest for the purposeId.
     *
     * @param purposeIds                   - the IDs of purposes to check the consent or legitimate interest for.
     * @param purposeConsent               - the consent data in the form of a String about purposes.
     * @param purposeLegitimateInterests   - the legitimate interest data in the form of a String about purposes.
     * @param hasVendorConsent             - whether the user has given consent for the vendor
     * @param hasVendorLegitimateInterests - whether the user has legitimate interest for the vendor
     * @return true if the user has given consent or has legitimate interest for the purposeId, false otherwise.
     */
    private fun hasConsentOrLegitimateInterestFor(
            purposeIds: List<Int>,
            purposeConsent: String,
            purposeLegitimateInterests: String,
            hasVendorConsent: Boolean,
            hasVendorLegitimateInterests: Boolean
    ): Boolean {
        // Each purpose passes by either route on its own, for example purpose 2 by legitimate
        // interest and purpose 7 by consent. An empty list gives true.
        return purposeIds.all {
            (hasAttribute(
                    purposeLegitimateInterests,
                    it
            ) && hasVendorLegitimateInterests)
                    || (hasAttribute(purposeConsent, it) && hasVendorConsent)
        }
    }
}
