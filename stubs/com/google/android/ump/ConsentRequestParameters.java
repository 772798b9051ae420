// Stand-in for the Google User Messaging Platform SDK, which no registry here serves: only what the
// app calls, every callback posted to the main looper.
package com.google.android.ump;

/** The stand-in asks no server, so the parameters carry nothing it reads. */
public class ConsentRequestParameters {

    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
