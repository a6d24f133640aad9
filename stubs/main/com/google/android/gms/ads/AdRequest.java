// Stand-in for the ad service's ad request (Google Mobile Ads), which is not served here: it holds
// nothing, and the stand-in AdView loads nothing with it.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
