// Stand-in for the ads SDK's banner size: the given width in dp and a fixed banner height.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    final int width;
    final int height = 50;

    private AdSize(int width) {
        this.width = width;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }
}
