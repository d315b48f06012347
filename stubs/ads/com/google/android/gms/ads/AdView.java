/*
 * STAND-IN, not the ad service: the app's ads come from a library that no registry here serves,
 * and an ad service is not rebuilt. This plain, empty view lets layouts hold an AdView and the
 * app call loadAd; it shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    /**
     * Ad size and unit id in attrs are ignored here, unlike the real AdView, which reads them.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows nothing: no ad is fetched.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
