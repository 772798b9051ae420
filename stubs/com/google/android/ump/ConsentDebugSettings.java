// Stand-in for the Google User Messaging Platform SDK, which no registry here serves: only what the
// app calls, every callback posted to the main looper.
package com.google.android.ump;

import android.content.Context;

/** The stand-in asks no server, so the debug settings carry nothing it reads. */
public class ConsentDebugSettings {

    public static class DebugGeography {
        public static final int DEBUG_GEOGRAPHY_EEA = 1;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setDebugGeography(int debugGeography) {
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedDeviceId) {
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
