// Stand-in for the Google Mobile Ads SDK, which no registry here serves (see README).
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Loads without checking that size and unit ID are set; the SDK throws if either is missing.
     */
    public void loadAd(AdRequest request) {
        request.answer(() -> loaded = true, error -> loaded = false);
    }

    /** True once a load has answered with an ad. */
    public boolean isLoaded() {
        return loaded;
    }
}
