/*
 * Rounds the bitmap's corners by roundPixels, then hands the result to the parent fade-in display.
 */
package pl.obsavo.support.imageloader.displayers;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class RoundFadeInBitmapDisplayer extends FadeInBitmapDisplayer {

    private final int roundPixels;

    public RoundFadeInBitmapDisplayer(int durationMillis, int roundPixels) {
        super(durationMillis);
        this.roundPixels = roundPixels;
    }

    @Override
    public Bitmap display(Bitmap bitmap, ImageView imageView) {
        Bitmap roundedBitmap = RoundedBitmapDisplayer.roundCorners(bitmap, imageView, roundPixels);
        // The parent receives the rounded bitmap, so the value returned is the rounded one, not
        // the original.
        return super.display(roundedBitmap, imageView);
    }

}
