/*
 * STAND-IN, not the ad service (see AdView): a request with nothing in it, and its builder.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
