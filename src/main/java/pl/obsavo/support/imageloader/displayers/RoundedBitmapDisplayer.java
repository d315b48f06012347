/*
 * Draws an opaque rounded rectangle as a mask on a fresh transparent bitmap, then paints the
 * source through it. Only the new copy is shown and returned, and the input bitmap is left as it
 * was.
 */
package pl.obsavo.support.imageloader.displayers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Sets a copy of the bitmap with corners rounded by roundPixels.
 */
public class RoundedBitmapDisplayer implements BitmapDisplayer {

    private final int roundPixels;

    public RoundedBitmapDisplayer(int roundPixels) {
        this.roundPixels = roundPixels;
    }

    @Override
    public Bitmap display(Bitmap bitmap, ImageView imageView) {
        Bitmap rounded = roundCorners(bitmap, imageView, roundPixels);
        imageView.setImageBitmap(rounded);
        return rounded;
    }

    /**
     * A new bitmap of the same size whose corners outside the rounding are transparent.
     */
    public static Bitmap roundCorners(Bitmap bitmap, ImageView imageView, int roundPixels) {
        // ARGB_8888 keeps an alpha channel, which the transparent corners need.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), roundPixels, roundPixels, paint);
        // SRC_IN keeps source pixels only where the mask was already drawn, so the mask must come
        // first. Outside the rounded rectangle the output stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
