/*
 * Plain stand-in for the mobile ads SDK's InterstitialAd: nothing is fetched, a load is ready at
 * once, and show() puts up a short "Interstitial ad" toast where the real SDK shows a full-screen
 * ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.Toast;

public class InterstitialAd {
    private final Context context;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Loads even with no ad unit id set, where the real SDK throws.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            Toast.makeText(context.getApplicationContext(), "Interstitial ad", Toast.LENGTH_SHORT).show();
        }
    }
}
