package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads ad request. It carries nothing; the builder only builds it.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
