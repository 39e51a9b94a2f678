// Stand-in for the Google Mobile Ads SDK, which no registry here serves (see README).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as asked (in dp), with the standard banner height of 50 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Height is fixed at 50 dp; the SDK computes it from the screen.
        return new AdSize(width, 50);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
