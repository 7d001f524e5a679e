/*
 * Stand-in for Google's UMP SDK (not served): debug settings of a consent request; a debug
 * geography other than DISABLED takes the place of the device's region.
 */
package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ConsentDebugSettings {
    public @interface DebugGeography {
        int DEBUG_GEOGRAPHY_DISABLED = 0;
        int DEBUG_GEOGRAPHY_EEA = 1;
        int DEBUG_GEOGRAPHY_NOT_EEA = 2;
    }

    final int geography;
    final List<String> testDeviceHashedIds;

    ConsentDebugSettings(int geography, List<String> testDeviceHashedIds) {
        this.geography = geography;
        this.testDeviceHashedIds = testDeviceHashedIds;
    }

    public static class Builder {
        private int geography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
        private final List<String> testDeviceHashedIds = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder setDebugGeography(@DebugGeography int geography) {
            this.geography = geography;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            testDeviceHashedIds.add(hashedId);
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(geography, new ArrayList<>(testDeviceHashedIds));
        }
    }
}
