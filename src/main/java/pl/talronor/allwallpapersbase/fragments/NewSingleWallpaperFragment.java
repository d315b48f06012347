/*
 * Shows one wallpaper as a page of a pager, with an ad and page indicators, and offers rating,
 * set-as-wallpaper, download, favorites, sharing and info actions. The arguments bundle is read
 * again on every resume, and URL templates are filled by replacing the [XxY] and [ITEMID] tags
 * with the screen size and the item id. Set-as and share both use one path: they look for the file
 * in the cache and, if it is not there, start a FileDownloader download with a progress dialog.
 * The downloader callbacks then use the downloadForShare flag to choose whether to share the file
 * or set it as the wallpaper. The dialog field is shared state: it stops a second start while a
 * download runs, and it marks a cancel when the dialog is dismissed.
 */
package pl.talronor.allwallpapersbase.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

import pl.talronor.allwallpapersbase.R;
import pl.talronor.allwallpapersbase.activities.ActivityRate;
import pl.talronor.allwallpapersbase.activities.ImagePagerActivity;
import pl.talronor.allwallpapersbase.activities.WallpaperInfoActivity;
import pl.talronor.allwallpapersbase.asynctask.TaskRateWallpaper;
import pl.talronor.allwallpapersbase.controls.OwnImageView;
import pl.talronor.allwallpapersbase.dialogmanager.DialogManager;
import pl.talronor.allwallpapersbase.dialogmanager.EProgressDialogStyle;
import pl.talronor.allwallpapersbase.dialogs.DialogRating;
import pl.talronor.allwallpapersbase.dialogs.DownlaodQiestionFragmentDialog;
import pl.talronor.allwallpapersbase.entities.RateInfo;
import pl.talronor.allwallpapersbase.entities.SavedItem;
import pl.talronor.allwallpapersbase.helpers.SingletonLoadedContent;
import pl.talronor.allwallpapersbase.helpers.StaticValues;
import pl.talronor.allwallpapersbase.managers.FileManager;
import pl.talronor.allwallpapersbase.managers.ShareManager;
import pl.talronor.allwallpapersbase.managers.WallpaperManager;
import pl.talronor.allwallpapersbase.repositiories.SavedItemsRepository;
import pl.talronor.allwallpapersbase.services.DownloadImageService;
import pl.obsavo.support.filedownloader.FileDownloader;
import pl.obsavo.support.filedownloader.IFileDownloaderListener;
import pl.obsavo.support.imageloader.DisplayImageOptions;
import pl.obsavo.support.imageloader.ImageLoader;
import pl.obsavo.support.imageloader.displayers.FadeInBitmapDisplayer;

/**
 * Receives download callbacks for its own wallpaper downloads, and the directory picked in the
 * download question dialog.
 */
public class NewSingleWallpaperFragment extends Fragment implements IFileDownloaderListener,
		DownlaodQiestionFragmentDialog.IDownloadDialogInterface {

	/**
	 * These argument keys are read in configureViews each time the fragment resumes.
	 */
	public static final String BUNDLE_WALLPAPER_ITEM_ID = "itemId";
	public static final String BUNDLE_WALLPAPER_RATE = "rate";

	public static final String BUNDLE_WALLPAPER_BASE_URL = "baseUrl";
	public static final String BUNDLE_MAX_PAGE_ID = "maxpages";
	public static final String BUNDLE_ACTUAL_PAGE_ID = "pageId";

	/**
	 * Set just before set-as or share starts; onDownloadSuccess reads it to choose what to do with
	 * the finished file.
	 */
	private boolean downloadForShare;

	private TextView tv_previous;
	private TextView tv_actualPage;
	private TextView tv_next;

	private int categoryId;

	private String urlToFile;
	private int maxPageId;
	private int pageId;
	private int height;
	private int width;
	private String baseUrl;
	private String rate;
	private String itemId;

	// overlay
	private ImageButton ibtn_setas;
	private ImageButton ibtn_save;
	private ImageButton ibtn_add_to_favorites;
	private ImageButton ibtn_remove_from_favorites;

	private OwnImageView imageView;

	private DisplayImageOptions options;

	/**
	 * Target of the current download; the dismiss listener deletes it when the download is
	 * cancelled.
	 */
	private File wallpaperFile;
	/**
	 * Non-null only while the progress dialog for a download is showing; while it is set,
	 * setBitmapAsWallpaper and shareWallpaper do nothing.
	 */
	private ProgressDialog dialog;
	private Context context;
	/**
	 * Stops a second download from starting while one runs; it is cleared on success or on any
	 * dismiss of the dialog.
	 */
	private boolean downloadingWallpaper;
	private FileManager fileManager;

	/**
	 * Null when the item is not a favorite; changeSavedItemState refreshes it from the singleton,
	 * and it decides which favorite button is visible.
	 */
	private SavedItem currentSavedItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = loadView(inflater, container);
		AdView adView = (AdView) view.findViewById(R.id.adView);
		if (adView != null)
		{
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		setHasOptionsMenu(true);

		this.context = inflater.getContext();
		fileManager = new FileManager(context);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;
		width = dm.widthPixels;
		// Target decode size is half the shorter screen side, for example 1080x1920 gives 540;
		// linkViews passes it as the first DisplayImageOptions argument.
		int targetSize = (int) (Math.min(height, width) * 0.5);

		linkViews(view, targetSize);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_wallpaper_info, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		int id = item.getItemId();
		if (id == R.id.action_info) {
			showInfo();
			result = true;
		} else
			result = super.onOptionsItemSelected(item);

		return result;
	}

	/**
	 * Protected, so a subclass can inflate another layout; linkViews then needs every id it looks
	 * up, because it uses most results without null checks.
	 */
	protected View loadView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_new_single_wallpaper_layout, container, false);
	}

	private void linkViews(View view, int targetSize) {
		imageView = (OwnImageView) view.findViewById(R.id.ownImageView);

		tv_previous = (TextView) view.findViewById(R.id.tv_previous);
		tv_actualPage = (TextView) view.findViewById(R.id.tv_actualpage);
		tv_next = (TextView) view.findViewById(R.id.tv_next);
		options = new DisplayImageOptions(targetSize, 0, 0, 0, true, true, 50, new FadeInBitmapDisplayer(500));

		imageView.setDisplayOptions(options);
		imageView.setFileManager(fileManager);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setConfigureControl(false, true, true, true);

		ImageButton ibtn_rate = (ImageButton) view.findViewById(R.id.ibtn_rate);
		ibtn_rate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// itemId and rate are whatever configureViews last read from the arguments.
				Intent intent = new Intent(getActivity(), ActivityRate.class);
				intent.putExtra(ActivityRate.ITEM_ID, itemId);
				intent.putExtra(ActivityRate.CURRENT_RATE, rate);
				startActivity(intent);
			}

		});

		ibtn_setas = (ImageButton) view.findViewById(R.id.ibtn_setas);
		ibtn_setas.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setBitmapAsWallpaper();
			}

		});

		ibtn_save = (ImageButton) view.findViewById(R.id.ibtn_save);
		ibtn_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				downloadCurrentWallpaper();
			}

		});

		ibtn_add_to_favorites = (ImageButton) view.findViewById(R.id.ibtn_add_to_favorites);
		ibtn_add_to_favorites.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				saveCurrentWallpaper();
			}

		});

		ibtn_remove_from_favorites = (ImageButton) view.findViewById(R.id.ibtn_remove_from_favorites);
		ibtn_remove_from_favorites.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				removedFromSavedItems();
			}

		});

		ImageButton ibtn_share = (ImageButton) view.findViewById(R.id.ibtn_share);
		ibtn_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareWallpaper();
			}

		});
		
		ImageButton btn_gotopage = (ImageButton)view.findViewById(R.id.ibtn_gotopage);
		btn_gotopage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Assumes the host is an ImagePagerActivity; the null check covers a fragment that
				// is no longer attached.
				ImagePagerActivity activity = (ImagePagerActivity)getActivity();
				if(activity != null)
					activity.goToPage();
			}
		});

	}

	/**
	 * The listener keeps only the latest rating and sends it once, when the dialog is dismissed,
	 * and only if the user changed it. Inside the listener the int field rate hides the fragment's
	 * rate string, but the rate passed to the constructor is the fragment's field.
	 */
	protected void showRateView(View v) {
		DialogRating dialog = new DialogRating(getActivity(), new DialogRating.IRatingListener() {

			boolean wasRateChaged = false;
			int rate = 0;

			@Override
			public void onRateDismiss() {

				if (wasRateChaged) {
					TaskRateWallpaper task = new TaskRateWallpaper();
					RateInfo rateInfo = new RateInfo(itemId, rate);
					task.execute(rateInfo);

					Toast.makeText(getActivity(), getString(R.string.thanksForRating), Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onRateChanged(int newRate) {
				wasRateChaged = true;
				rate = newRate;
			}
		}, rate, itemId);

		dialog.show(getFragmentManager(), "DialogRating");

	}

	/**
	 * Removes the item from the repository and from the in-memory singleton, so the singleton
	 * lookup in changeSavedItemState finds it gone.
	 */
	protected void removedFromSavedItems() {
		if (currentSavedItem != null) {
			SavedItemsRepository savedItems = new SavedItemsRepository();
			savedItems.delete(currentSavedItem);
			SingletonLoadedContent.getInstance().removedSavedItem(currentSavedItem);

			changeSavedItemState();
		}
	}

	protected void saveCurrentWallpaper() {
		SavedItem item = new SavedItem();
		// The item id is stored in the url field; changeSavedItemState later looks the item up by
		// itemId.
		item.setUrlToFile(itemId);
		SavedItemsRepository savedItems = new SavedItemsRepository();
		savedItems.create(item);

		SingletonLoadedContent.getInstance().addSavedItem(item);
		changeSavedItemState();
	}

	/**
	 * Hands the download to a service, with no progress dialog or callbacks into this fragment,
	 * unlike set-as and share.
	 */
	protected void downloadCurrentWallpaper() {
		String url = StaticValues.baseApiURL + StaticValues.downloadWallpaperURL;
		url = replaceSpecialTags(url);
		Intent intent = new Intent(getActivity(), DownloadImageService.class);
		intent.putExtra(DownloadImageService.BUNDLE_URL_TO_DOWNLOAD, url);

		getActivity().startService(intent);

	}

	private void changeSavedItemState() {
		currentSavedItem = SingletonLoadedContent.getInstance().checkIsItemSaved(itemId);
		if (currentSavedItem != null) {
			ibtn_add_to_favorites.setVisibility(View.GONE);
			ibtn_remove_from_favorites.setVisibility(View.VISIBLE);
		} else {
			ibtn_add_to_favorites.setVisibility(View.VISIBLE);
			ibtn_remove_from_favorites.setVisibility(View.GONE);
		}

	}

	/**
	 * The cache file name comes from the filled URL before the screen-size query is added, so a
	 * file downloaded earlier is found again on the next call.
	 */
	protected void setBitmapAsWallpaper() {
		if (dialog == null) {
			downloadForShare = false;

			String url = StaticValues.baseApiURL + StaticValues.downloadWallpaperURL;
			url = replaceSpecialTags(url);

			// spradzic czy istnieje plik i u iście, jak nie ma to pobrać
			wallpaperFile = new FileManager(getActivity()).getFile(url, "jpg");

			if (wallpaperFile.exists()) {
				setWallpaperFromFile(wallpaperFile);
			} else {
				downloadWallpaper(url);
			}

		}

	}

	private void downloadWallpaper(String url) {
		if (!downloadingWallpaper) {

			downloadingWallpaper = true;
			// From here until the dialog is dismissed, the dialog field is non-null and blocks new
			// set-as and share requests.
			dialog = DialogManager.createProgressDialog(EProgressDialogStyle.DownloadingWallpaper, getActivity(), true);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setIndeterminate(false);
			dialog.show();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					downloadingWallpaper = false;

					// still set only when the download was cancelled, so drop the partial file
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;

						// Removes the partly written file, so the exists() check in
						// setBitmapAsWallpaper or shareWallpaper does not treat it as complete.
						wallpaperFile.delete();
						wallpaperFile = null;
					}

				}
			});

			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			height = dm.heightPixels;
			width = dm.widthPixels;

			// Adds the current screen size as query parameters, for example &x=1080&y=1920 on a
			// 1080x1920 screen.
			url += String.format("&x=%d&y=%d", width, height);

			// The Handler is created on the looper of the calling thread, which is the UI thread
			// for these click paths.
			FileDownloader.getInstance().downloadFile(url, wallpaperFile, this, true, new Handler());
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (imageView != null) {
			imageView.recycle();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		configureViews();
	}

	/**
	 * With no arguments, only the favorite buttons are updated, and the image is loaded only if
	 * earlier arguments set baseUrl and itemId.
	 */
	private void configureViews() {
		Bundle args = this.getArguments();

		if (args != null) {
			rate = args.getString(BUNDLE_WALLPAPER_RATE);
			baseUrl = args.getString(BUNDLE_WALLPAPER_BASE_URL);
			pageId = args.getInt(BUNDLE_ACTUAL_PAGE_ID);
			maxPageId = args.getInt(BUNDLE_MAX_PAGE_ID);
			itemId = args.getString(BUNDLE_WALLPAPER_ITEM_ID);
			categoryId = args.getInt(ImagePagerActivity.BUNDLE_SELECTED_CATEGORY);

			// Example: pageId 3 of 10 shows 2/10, 3/10 and 4/10. On page 1 the previous label is
			// hidden, and on the last page the next label is hidden.
			if (tv_previous != null)
				if (pageId == 1) {
					tv_previous.setVisibility(View.GONE);
				} else {
					tv_previous.setVisibility(View.VISIBLE);
					tv_previous.setText(String.format("%d/%d", pageId - 1, maxPageId));
				}

			tv_actualPage.setText(String.format("%d/%d", pageId, maxPageId));

			if (tv_next != null)
				if (pageId == maxPageId) {
					tv_next.setVisibility(View.GONE);
				} else {
					tv_next.setVisibility(View.VISIBLE);
					tv_next.setText(String.format("%d/%d", pageId + 1, maxPageId));
				}

			// Items with a category use the baseUrl template and a category subdirectory in the
			// file cache; others use the API download URL.
			if (categoryId > 0) {
				urlToFile = baseUrl;
				urlToFile = replaceSpecialTags(urlToFile);
				fileManager.setSubDirectory(StaticValues.itemsDirectory, categoryId);

			} else {
				urlToFile = StaticValues.baseApiURL + StaticValues.downloadWallpaperURL;
				urlToFile = replaceSpecialTags(urlToFile);
			}
		}

		if (baseUrl != null && itemId != null && imageView != null)
			imageView.setImageUrl(urlToFile, categoryId > 0 ? false : true);

		changeSavedItemState();
	}

	/**
	 * Releases the cached bitmap using the same URL and options it was loaded with.
	 */
	public void releaseBitmap() {
		ImageLoader.getInstance().releaseBitmapByURL(urlToFile, options);
	}

	@Override
	public void onDownloadStart(String urlToFile) {

	}

	@Override
	public void onDownloadProgressUpdate(String urlToFile, int progress) {
		// Progress shows only while the dialog exists; a cancelled download keeps running without
		// visible progress.
		if (dialog != null)
			dialog.setProgress(progress);
	}

	@Override
	public void onDownloadSuccess(String urlToFile, File file) {

		// If the fragment has been detached, the result is ignored.
		if (getActivity() != null) {
			if (dialog != null) {
				// The dismiss listener treats a non-null dialog as a cancel and deletes the file,
				// so the field must be cleared for the download to be kept.
				dialog.dismiss();
				dialog = null;
			}
			// The flag makes sure the result is used only once, and only for a download this
			// fragment started.
			if (downloadingWallpaper) {
				downloadingWallpaper = false;

				if (downloadForShare) {
					shareWallpaperFromFile(file);
				} else
					setWallpaperFromFile(file);
			}
		}

	}

	private void setWallpaperFromFile(File file) {
		if (file != null) {
			new WallpaperManager(getActivity()).showSetFileAsWallpaper(file);

			// Setting a wallpaper also adds it to favorites if it is not already there.
			if (this.currentSavedItem == null)
				saveCurrentWallpaper();
		}

	}

	@Override
	public void onDownloadFail(String urlToFile, String reason) {

		// Clearing the dialog lets set-as and share start again, and the dismiss listener still
		// clears downloadingWallpaper; any exception from dismiss is ignored.
		try {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception ex) {

		}

	}

	@Override
	public void onFileToSaveDirectorySelected(File file) {
		String url = StaticValues.baseApiURL + StaticValues.downloadWallpaperURL;
		url = replaceSpecialTags(url);

		// Names the file from the same URL, in the directory the user chose; the result is then
		// handled according to the current downloadForShare value.
		wallpaperFile = FileManager.getFile(file, url, "jpg");
		downloadWallpaper(url);
	}

	public void gotoWallpaperLink() {
		// Opens a fixed web page in the browser, with the item id as the t query parameter.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(String.format("http://www.wallpapers.example/zmiana.html?t=%s", itemId)));
		startActivity(browserIntent);
	}

	/**
	 * Example: a 1080x1920 display gives 1920x1080 in landscape and 1080x1920 in portrait, because
	 * the longer side goes first only in landscape. itemId must be set before this is called,
	 * because String.replace rejects a null replacement.
	 */
	private String replaceSpecialTags(String url) {

		if (url.contains("[XxY]")) {

			WindowManager mWindowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			Display mDisplay = mWindowManager.getDefaultDisplay();
			int h = mDisplay.getHeight();
			int w = mDisplay.getWidth();
			mDisplay.getRotation();
			int screenWidth;
			int screenHeight;

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				screenWidth = Math.max(h, w);
				screenHeight = Math.min(h, w);
			} else {
				screenHeight = Math.max(h, w);
				screenWidth = Math.min(h, w);
			}

			url = url.replace("[XxY]", String.format("%dx%d", screenWidth, screenHeight));

		}
		return url.replace("[ITEMID]", itemId);
	}

	/**
	 * Same flow as setBitmapAsWallpaper, but a cached or downloaded file is shared instead of set
	 * as the wallpaper.
	 */
	public void shareWallpaper() {
		if (dialog == null) {
			downloadForShare = true;

			String url = StaticValues.baseApiURL + StaticValues.downloadWallpaperURL;
			url = replaceSpecialTags(url);

			// spradzic czy istnieje plik i u iście, jak nie ma to pobrać
			wallpaperFile = new FileManager(getActivity()).getFile(url, "jpg");

			if (wallpaperFile.exists()) {
				shareWallpaperFromFile(wallpaperFile);
			} else {
				downloadWallpaper(url);
			}

		}

	}

	private void shareWallpaperFromFile(File wallpaperFile) {

		ShareManager.shareWallpaper(getActivity(), wallpaperFile);
	}

	public void showInfo() {
		// Does nothing until the arguments have supplied a non-empty item id.
		if (!TextUtils.isEmpty(itemId)) {
			Intent intent = new Intent(getActivity(), WallpaperInfoActivity.class);
			intent.putExtra(WallpaperInfoActivity.ARGS_WALLPAPER_ID, itemId);
			startActivity(intent);

		}
	}

}
