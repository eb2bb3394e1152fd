// Stand-in for Google Mobile Ads (not served here; an ad service, not rebuilt): holds nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
