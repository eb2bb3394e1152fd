// Stand-in for Google Mobile Ads (not served here; an ad service, not rebuilt): no banner is shown,
// so the size is not kept.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public AdSize(int width, int height) {}

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The height is always 50 here, unlike the library, which computes it from the device and
        // the width.
        return new AdSize(width, 50);
    }
}
