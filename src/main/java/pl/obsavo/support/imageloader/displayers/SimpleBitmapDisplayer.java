/*
 * The plain BitmapDisplayer: it puts the bitmap on the view untouched and returns that same
 * object.
 */
package pl.obsavo.support.imageloader.displayers;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Sets the bitmap as it is.
 */
public class SimpleBitmapDisplayer implements BitmapDisplayer {

    @Override
    public Bitmap display(Bitmap bitmap, ImageView imageView) {
        imageView.setImageBitmap(bitmap);
        return bitmap;
    }
}
