// Stand-in for the ad service's InterstitialAd (not rebuilt here): it logs each request it takes
// and never loads an ad, so there is never one to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i("InterstitialAd", "request for " + adUnitId + ": " + request);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
