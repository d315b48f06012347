/*
 * Load callbacks: onLoadStart runs inside loadImage, while success and failure arrive through a
 * Handler.
 */
package pl.obsavo.support.imageloader;

import android.graphics.Bitmap;

public interface IImageLoadListener {
    void onLoadStart(String urlToFile);

    void onLoadSuccess(String urlToFile, Bitmap bitmap);

    void onLoadFail(String urlToFile, LoadImageErrorCodes failReason);
}
