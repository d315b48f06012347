/*
 * A BitmapDisplayer that shows the bitmap at once, then animates the view's alpha, and returns the
 * same bitmap unchanged.
 */
package pl.obsavo.support.imageloader.displayers;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Sets the bitmap and fades the view in from transparent over durationMillis.
 */
public class FadeInBitmapDisplayer implements BitmapDisplayer {

    private final int durationMillis;

    public FadeInBitmapDisplayer(int durationMillis) {
        this.durationMillis = durationMillis;
    }

    @Override
    public Bitmap display(Bitmap bitmap, ImageView imageView) {
        // The bitmap is set before the animation starts, so the fade reveals the new image.
        imageView.setImageBitmap(bitmap);
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(durationMillis);
        imageView.startAnimation(fadeIn);
        return bitmap;
    }
}
