/*
 * Stand-in for Google Play services' AdRequest, which no registry here serves. It carries
 * nothing: the stand-in ad views and interstitials load a placeholder, with no network.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * build takes no settings; the library's Builder also accepts keywords and test devices.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
