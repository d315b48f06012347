/*
 * Posted to the load's Handler to pass a decoded bitmap to the BitmapDisplayer for its view. It
 * does nothing for a null view or a null or recycled bitmap, and it ignores exceptions thrown by
 * the displayer.
 */
package pl.obsavo.support.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import pl.obsavo.support.imageloader.displayers.BitmapDisplayer;

public class ImageSetterTask implements Runnable {

    private ImageView image;
    private Bitmap bitmap;
    private BitmapDisplayer displayer;

    public ImageSetterTask(ImageView image, Bitmap bitmap, BitmapDisplayer displayer) {
        this.image = image;
        this.bitmap = bitmap;
        this.displayer = displayer;
    }

    @Override
    public void run() {
        if(image != null && bitmap != null && !bitmap.isRecycled())
            try {
                displayer.display(bitmap, image);
            } catch (Exception e) {}
    }
}
