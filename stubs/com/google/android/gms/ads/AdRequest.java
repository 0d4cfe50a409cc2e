/*
 * Stand-in for the ad network's AdRequest (the ad network is not rebuilt here): a plain request
 * that asks no network; test devices are accepted and not used.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
