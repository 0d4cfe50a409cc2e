/*
 * Stand-in for the ad network's AdListener (the ad network is not rebuilt here).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
