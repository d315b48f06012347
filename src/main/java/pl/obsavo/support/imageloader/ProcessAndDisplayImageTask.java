/*
 * Defers the final view update: running this task does no drawing itself but wraps the view,
 * bitmap and displayer in an ImageSetterTask and posts it through the given handler, so the
 * display runs on that handler's thread.
 */
package pl.obsavo.support.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import pl.obsavo.support.imageloader.displayers.BitmapDisplayer;

public class ProcessAndDisplayImageTask implements Runnable {

    private ImageView image;
    private Bitmap bitmap;
    private BitmapDisplayer displayer;
    private Handler handler;

    public ProcessAndDisplayImageTask(ImageView image, Bitmap bitmap,
            BitmapDisplayer displayer, Handler handler){
        this.image = image;
        this.bitmap = bitmap;
        this.displayer = displayer;
        this.handler = handler;
    }

    @Override
    public void run() {
        // A new setter is built on every run, so running this task twice posts two display
        // updates.
        ImageSetterTask task = new ImageSetterTask(image, bitmap, displayer);
        handler.post(task);
    }

}
