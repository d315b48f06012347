/*
 * Compound view that shows an image from a URL, using a locally cached file when one exists and
 * otherwise downloading it first. A progress bar and a percent label are shown while the image is
 * being fetched. It receives callbacks from the shared FileDownloader and ImageLoader, and moves
 * an EActualControlState through BeforeLoad, Downloading, Success or Fail; configureControlState
 * turns each state into visibility changes. The view is registered with its URL in
 * SingletonLoadedContent, and callbacks whose URL no longer matches are ignored. This keeps late
 * results from an earlier URL away from a reused view.
 */
package pl.talronor.allwallpapersbase.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import pl.talronor.allwallpapersbase.R;
import pl.talronor.allwallpapersbase.helpers.SingletonLoadedContent;
import pl.talronor.allwallpapersbase.managers.FileManager;
import pl.obsavo.support.filedownloader.FileDownloadConfiguration;
import pl.obsavo.support.filedownloader.FileDownloader;
import pl.obsavo.support.filedownloader.IFileDownloaderListener;
import pl.obsavo.support.imageloader.DisplayImageOptions;
import pl.obsavo.support.imageloader.IImageLoadListener;
import pl.obsavo.support.imageloader.ImageLoader;
import pl.obsavo.support.imageloader.LoadImageErrorCodes;

public class OwnImageView extends LinearLayout implements IImageLoadListener, IFileDownloaderListener {
    private FileManager fileManager;
    private Context context;
    private ImageView image_view;
    private TextView tv_progress;
    private ProgressBar progress_bar;
    /**
     * Starts null and is first set in setImageUrl; configureControlState switches on it, so it
     * needs setImageUrl to have run first.
     */
    private EActualControlState actualControlState;
    private ImageLoader imageLoader;

    private boolean goneBeforeLoadSuccess;
    private boolean goneIfLoadFail;
    private boolean showDownloadProgress;
    private boolean showEmptyImageOnDownloading;
    private boolean showProgresPercent;
    private String imageURL;
    private File file;
    private DisplayImageOptions displayOptions;
    /**
     * Makes each URL start at most one download; setImageUrl resets it.
     */
    private int numberOfDownloadTryies = 0;
    /**
     * Limits reloading after a failed load to one attempt per URL; setImageUrl resets it.
     */
    private int numberOfLoadTryies = 0;

    public OwnImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepareView(context);
    }

    public OwnImageView(Context context) {
        super(context);
        prepareView(context);
    }

    public OwnImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        prepareView(context);
    }


    /**
     * The same as the five-argument version, with the image kept on screen while downloading.
     */
    public void setConfigureControl(boolean goneBeforeLoadSuccess, boolean goneIfLoadFail, boolean showDownloadProgress, boolean showProgresPercent) {
        setConfigureControl(goneBeforeLoadSuccess, goneIfLoadFail, showDownloadProgress, showProgresPercent, false);
    }

    public void setConfigureControl(boolean goneBeforeLoadSuccess, boolean goneIfLoadFail, boolean showDownloadProgress, boolean showProgresPercent, boolean showEmptyImageOnDownloading) {
        this.goneIfLoadFail = goneIfLoadFail;
        this.goneBeforeLoadSuccess = goneBeforeLoadSuccess;
        this.showDownloadProgress = showDownloadProgress;
        this.showProgresPercent = showProgresPercent;
        this.showEmptyImageOnDownloading = showEmptyImageOnDownloading;
    }


    /**
     * Maps the current state to visibility. goneBeforeLoadSuccess keeps the whole control hidden
     * until Success, and goneIfLoadFail hides it on Fail. The progress bar and label are hidden in
     * every state except Loading and Downloading, where the flags allow them.
     */
    public void configureControlState() {
        switch (actualControlState) {
            case BeforeLoad:
                if (goneBeforeLoadSuccess)
                    this.setVisibility(GONE);
                progress_bar.setVisibility(GONE);
                tv_progress.setVisibility(GONE);
                break;

            case Loading:
                if (!goneBeforeLoadSuccess) {
                    this.setVisibility(VISIBLE);
                    if (showDownloadProgress) {
                        progress_bar.setVisibility(VISIBLE);
                    }
                }
                break;
            case Downloading:
                if (!goneBeforeLoadSuccess) {
                    this.setVisibility(VISIBLE);
                    if (showDownloadProgress) {
                        progress_bar.setVisibility(VISIBLE);
                    }
                    if (showProgresPercent) {
                        tv_progress.setVisibility(VISIBLE);
                    }

                }

                // Clears the image of a previous URL so it is not shown while the new file
                // downloads.
                if (showEmptyImageOnDownloading)
                    image_view.setImageBitmap(null);

                break;
            // Success always shows the control, even when it was hidden before loading.
            case Success:
                this.setVisibility(VISIBLE);
                progress_bar.setVisibility(GONE);
                tv_progress.setVisibility(GONE);
                break;
            case Fail:
                if (goneIfLoadFail)
                    this.setVisibility(GONE);
                progress_bar.setVisibility(GONE);
                tv_progress.setVisibility(GONE);
                break;
        }
    }

    /**
     * Inflates the layout into this view and starts with the image hidden and the progress
     * indicators showing. It takes the shared ImageLoader and gives it a default download
     * configuration.
     */
    private void prepareView(Context context) {
        this.context = context;


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.control_ownimageview, this, true);
        image_view = (ImageView) findViewById(R.id.iv_image_control_image_view);
        tv_progress = (TextView) findViewById(R.id.tv_image_control_progress);
        progress_bar = (ProgressBar) findViewById(R.id.pb_image_control_progressbar);


        image_view.setVisibility(GONE);
        tv_progress.setVisibility(VISIBLE);
        progress_bar.setVisibility(VISIBLE);

        imageLoader = ImageLoader.getInstance();
        FileDownloadConfiguration downloadConfig = new FileDownloadConfiguration();
        imageLoader.initDownloadingConfiguration(downloadConfig);
    }

    public void setFileManager(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    /**
     * The options must be non-null, since their scale type is read here. They are kept for later
     * loads and for recycle; a null scale type leaves the current one in place.
     */
    public void setDisplayOptions(DisplayImageOptions options) {
        this.displayOptions = options;

        if (image_view != null) {
            if (options.getScaleType() != null)
                image_view.setScaleType(options.getScaleType());
        }
    }


    public void setImageUrl(String url) {
        setImageUrl(url, false);
    }

    /**
     * Resets both retry counters and the state, then maps the URL to a cache file through
     * fileManager, which must be set beforehand. With withFileExtension the file gets a "jpg"
     * extension. A null or empty URL stops after the reset and starts no load.
     */
    public void setImageUrl(String url, boolean withFileExtension) {
        numberOfDownloadTryies = 0;
        numberOfLoadTryies = 0;
        actualControlState = EActualControlState.BeforeLoad;
        configureControlState();
        this.imageURL = url;

        if (imageURL != null && imageURL.length() > 0) {
            if (withFileExtension) {
                this.file = fileManager.getFile(url, "jpg");
            } else {
                this.file = fileManager.getFile(url);
            }
            // Records this URL as the current one for the image view; checkTaskIsActual compares
            // callbacks against it.
            SingletonLoadedContent.getInstance().putNewImageView(image_view, imageURL);

            // A cached file is loaded directly; otherwise it is downloaded, and onDownloadSuccess
            // loads it.
            if (file.exists()) {
                loadImage(imageURL, file, image_view);
            } else {
                downloadImageFile();
            }
        }
    }

    private void loadImage(String urlToFile, File file, ImageView image_view) {
        imageLoader.loadImage(image_view, urlToFile, file, this, displayOptions);
    }


    /**
     * Starts the download only on the first call for a URL and moves to Downloading. A later call,
     * such as after a FileNotFound load error, only refreshes the current state's visibility.
     */
    protected void downloadImageFile() {
        if (numberOfDownloadTryies == 0) {
            FileDownloader.getInstance().downloadFile(this.imageURL, file, this, true, new Handler());
            numberOfDownloadTryies++;
            actualControlState = EActualControlState.Downloading;
        }
        configureControlState();

    }

    @Override
    public void onDownloadStart(String urlToFile) {
        actualControlState = EActualControlState.Downloading;
        configureControlState();
        if (showDownloadProgress) {
            tv_progress.setText("0%");
        }
    }

    @Override
    public void onDownloadProgressUpdate(String urlToFile, int progress) {
        if (showDownloadProgress) {
            // For example, progress 42 is shown as "42%"; the text depends on
            // showDownloadProgress, not on showProgresPercent.
            tv_progress.setText(String.format("%d%%", progress));
        }
    }


    @Override
    public void onDownloadSuccess(String urlToFile, File file) {
        if (checkTaskIsActual(urlToFile, image_view)) {
            loadImage(urlToFile, file, image_view);
        }
    }

    /**
     * A view with no recorded URL treats every callback as outdated; otherwise the callback URL
     * must equal the recorded one exactly.
     */
    private boolean checkTaskIsActual(String urlToFile, ImageView image_view) {
        String actualUrl = SingletonLoadedContent.getInstance().getActulUrlForImageView(image_view);
        if (TextUtils.isEmpty(actualUrl)) {
            return false;
        } else {
            return urlToFile.equals(actualUrl);
        }
    }

    @Override
    public void onDownloadFail(String urlToFile, String reason) {
        if (checkTaskIsActual(urlToFile, image_view)) {
            actualControlState = EActualControlState.Fail;
            configureControlState();
        }
    }

    /**
     * Shows the image and hides the progress directly, without changing the state.
     */
    @Override
    public void onLoadStart(String urlToFile) {
        image_view.setVisibility(VISIBLE);
        progress_bar.setVisibility(GONE);
        tv_progress.setVisibility(GONE);
    }

    @Override
    public void onLoadSuccess(String urlToFile, Bitmap bitmap) {
        actualControlState = EActualControlState.Success;
        configureControlState();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (image_view != null)
            image_view.setScaleType(scaleType);
    }

    @Override
    public void onLoadFail(String urlToFile, LoadImageErrorCodes errorCode) {
        if (checkTaskIsActual(urlToFile, image_view)) {
            System.out.println("onLoadFail " + urlToFile);
            actualControlState = EActualControlState.Fail;
            configureControlState();
            // A missing file goes back to downloading, which starts a fresh download only if none
            // was started for this URL yet.
            if (errorCode == LoadImageErrorCodes.FileNotFound) {
                downloadImageFile();
            } else if (errorCode == LoadImageErrorCodes.OutOfMemory) {
                // Frees cached bitmaps and asks for GC before one retry; a second failure for the
                // same URL is left as it is.
                imageLoader.releaseBitmaps();
                System.gc();
                System.out.println("MemoreCache clear and GC run");
                // The post-increment compares the old count: the first failure sees 0 and retries,
                // later ones see 1 or more. This counter is shared with the branch below, so only
                // one retry happens in total.
                if (numberOfLoadTryies++ == 0)
                    loadImage(urlToFile, file, image_view);
            } else {
                // Any other error retries the load once.
                if (numberOfLoadTryies++ == 0)
                    loadImage(urlToFile, file, image_view);
            }
        }
    }

    /**
     * Drops the displayed bitmap and the loader's cached bitmap for the current URL and options,
     * then asks for garbage collection.
     */
    public void recycle() {
        if (imageLoader != null) {
            image_view.setImageBitmap(null);
            imageLoader.releaseBitmapByURL(this.imageURL, displayOptions);
            System.gc();
        }
    }

    /**
     * Each state drives the visibility set in configureControlState.
     */
    enum EActualControlState {
        BeforeLoad,
        Loading,
        Downloading,
        Success,
        Fail;
    }
}
