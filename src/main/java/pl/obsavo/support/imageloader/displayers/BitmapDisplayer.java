package pl.obsavo.support.imageloader.displayers;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Display bitmap in {@link ImageView}
 */
public interface BitmapDisplayer {

    /**
     * Display bitmap in ImageView im (or another processing)
     * @param bitmap Loaded Bitmap object
     * @param im    ImageView to display
     * @return Bitmap after all transformation
     */
    Bitmap display(Bitmap bitmap, ImageView im);
}
