/*
 * Stand-in for the ads SDK's AdListener, which is not served: an ad service is not rebuilt. Only
 * the callbacks the app overrides or calls through super.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
