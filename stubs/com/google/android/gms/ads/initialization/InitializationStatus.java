package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the Mobile Ads initialisation status. No adapters are reported.
 */
public class InitializationStatus {
}
