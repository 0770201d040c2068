/*
 * Part of the stand-in for AdMob (see AdView): a request for one banner, with nothing to set.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
