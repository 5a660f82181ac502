package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads full-screen callback. Every method does nothing unless overridden.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
