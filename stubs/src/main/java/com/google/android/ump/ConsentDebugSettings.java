// Stand-in for the User Messaging Platform's ConsentDebugSettings: a debug geography (this host counts as a test device).
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
    final int geography;

    private ConsentDebugSettings(int geography) {
        this.geography = geography;
    }

    public interface DebugGeography {
        int DEBUG_GEOGRAPHY_EEA = 1;
    }

    public static class Builder {
        private int geography;

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int debugGeography) {
            geography = debugGeography;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(geography);
        }
    }
}
