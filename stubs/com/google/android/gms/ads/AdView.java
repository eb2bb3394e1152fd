// Stand-in for Google Mobile Ads (not served here; an ad service, not rebuilt): an empty view that
// never fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize adSize) {}

    public void loadAd(AdRequest adRequest) {}

    public void pause() {}

    public void destroy() {}
}
