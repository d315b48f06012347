/*
 * Pages through the wallpapers of one category with a ViewPager. onCreate reads the Category from
 * the intent and picks a title. onResume builds the fragment list once, then restores the page
 * chosen in ActivityPageSelector, or else the page onPause saved for this category. Ordinary
 * categories take their item ids and rates from comma-separated strings on the category, while the
 * saved-items id takes its items from SingletonLoadedContent. Each non-empty item gets a
 * NewSingleWallpaperFragment with the base URL, id, rate and 1-based position.
 */
package pl.talronor.allwallpapersbase.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;

import pl.talronor.allwallpapersbase.R;
import pl.talronor.allwallpapersbase.adapters.FragmentAdapter;
import pl.talronor.allwallpapersbase.dialogmanager.DialogBundle;
import pl.talronor.allwallpapersbase.dialogmanager.DialogManager;
import pl.talronor.allwallpapersbase.dialogmanager.EDialogStyle;
import pl.talronor.allwallpapersbase.dialogs.DownlaodQiestionFragmentDialog;
import pl.talronor.allwallpapersbase.entities.Category;
import pl.talronor.allwallpapersbase.entities.FragmentObject;
import pl.talronor.allwallpapersbase.entities.SavedItem;
import pl.talronor.allwallpapersbase.fragments.NewSingleWallpaperFragment;
import pl.talronor.allwallpapersbase.helpers.SingletonLoadedContent;
import pl.talronor.allwallpapersbase.helpers.StaticValues;
import pl.talronor.allwallpapersbase.managers.FileManager;

public class ImagePagerActivity extends FragmentActivity implements
		DownlaodQiestionFragmentDialog.IDownloadDialogInterface {
	public static final String BUNDLE_SELECTED_CATEGORY = "selectedCategory";
	protected final String SHARED_PREFERENCES_NAME = "pl.talronor.AllWallpapersBase.SHARED_PREFERENCES_NAME";
	/**
	 * Used as the prefix of the per-category preference key, and int plus String concatenates, so
	 * a category named "Cars" is stored under "0Cars".
	 */
	protected static final int BUNGLE_ACTUAL_PAGE_ID = 0;
	private static final int REQUEST_CODE_PAGE_SELECTOR = 312;

	/**
	 * Zero-based pager index; -1 means there is no page to restore.
	 */
	protected int actualPage = -1;

	protected Category selectedCategory;

	protected ViewPager viewPager;

	protected String[] items;
	protected String[] rates;
	protected int itemsCount;

	protected FragmentAdapter fragmentAdapter;

	protected ArrayList<FragmentObject> fragments;

	protected FileManager fileManager;
	private EditText editTextPageNumber;
	/**
	 * Zero-based page from ActivityPageSelector, held until the next onResume; -1 when there is
	 * none.
	 */
	private int mPageSelectorPage = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// get selected category
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			selectedCategory = (Category) bundle
					.getSerializable(BUNDLE_SELECTED_CATEGORY);
			// Search text wins over the name; the name is used only for positive ids, and the
			// saved-items string only for that special id.
			if (!TextUtils.isEmpty(selectedCategory.getSearchAt()))
				setTitle(selectedCategory.getSearchAt());
			else if (selectedCategory.getId() > 0) {
				setTitle(selectedCategory.getName());
			} else if (selectedCategory.getId() == StaticValues.BUNDLE_SAVED_ITEMS_CATEGORY)
				setTitle(R.string.saved_items);
		}

		setContentView(R.layout.activity_page_viewer_layout);

		linkViews();
		updateActionBar();

	}

	@SuppressLint("NewApi")
	private void updateActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void linkViews() {
		viewPager = (ViewPager) findViewById(R.id.pager);
	}

	@Override
	public void onResume() {
		super.onResume();
		fileManager = new FileManager(getApplicationContext());
		// Ordinary categories use a subdirectory per category id; saved items keep the manager's
		// default directory.
		if (selectedCategory.getId() != StaticValues.BUNDLE_SAVED_ITEMS_CATEGORY)
			fileManager.setSubDirectory(StaticValues.itemsDirectory, selectedCategory.getId());

		configureViews();

		// onActivityResult runs before onResume, so a page just picked overrides the stored one;
		// it is then reset so that later resumes use preferences again.
		if (mPageSelectorPage >= 0) {
			actualPage = mPageSelectorPage;
			mPageSelectorPage = -1;
		} else {
			SharedPreferences pref = getSharedPreferences(
					SHARED_PREFERENCES_NAME, MODE_PRIVATE);
			actualPage = pref.getInt(
					BUNGLE_ACTUAL_PAGE_ID + selectedCategory.getName(), -1);
		}
		if (actualPage >= 0)
			viewPager.setCurrentItem(actualPage, true);

	}

	@Override
	public void onPause() {
		super.onPause();
		// save actual page
		SharedPreferences pref = getSharedPreferences(SHARED_PREFERENCES_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt(BUNGLE_ACTUAL_PAGE_ID + selectedCategory.getName(),
				viewPager.getCurrentItem());
		ed.commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// onPause has already stored 0; this overwrites it with -1, so the next onResume skips
		// setCurrentItem.
		if (viewPager.getCurrentItem() == 0) {
			SharedPreferences pref = getSharedPreferences(
					SHARED_PREFERENCES_NAME, MODE_PRIVATE);
			SharedPreferences.Editor ed = pref.edit();
			ed.putInt(BUNGLE_ACTUAL_PAGE_ID + selectedCategory.getName(), -1);

			ed.commit();
		}
	}

	private void configureViews() {
		// Built only once per instance, so returning from another screen keeps the existing
		// adapter and fragments.
		if (fragmentAdapter == null) {
			String baseUrl = StaticValues.baseApiURL;

			baseUrl += StaticValues.downloadImageURL;

			if (selectedCategory != null) {
				fragments = new ArrayList<FragmentObject>();

				items = null;
				rates = null;

				if (selectedCategory.getId() == StaticValues.BUNDLE_SAVED_ITEMS_CATEGORY) { // saved items

					ArrayList<SavedItem> userSavedItems = SingletonLoadedContent
							.getInstance().getSavedItems();

					ArrayList<String> urlsToDownloadFile = new ArrayList<String>();

					for (SavedItem userSavedItem : userSavedItems) {
						urlsToDownloadFile.add(userSavedItem.getUrlToFile());
					}

					items = urlsToDownloadFile
							.toArray(new String[urlsToDownloadFile.size()]);

					// With no saved items, a dialog whose positive button finishes the activity is
					// shown, and an empty adapter is still set below.
					if (items.length == 0) {
						DialogBundle dialogBundle = new DialogBundle();
						dialogBundle
								.setMessage(getString(R.string.dialog_no_favorites_items));
						dialogBundle
								.setOnPositiveClick(new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								});
						DialogManager.create(EDialogStyle.Information, this,
								dialogBundle).show();
					}
				} else {
					// Items and rates are split separately and matched by comma position.
					items = selectedCategory.getItems().split(",");
					rates = selectedCategory.getRate().split(",");
				}

				// Counts the pages that are built, so "a,,b" gives 2, labelled 1/2 and 2/2.
				itemsCount = 0;
				for (String item : items)
					if (!TextUtils.isEmpty(item))
						itemsCount++;

				int pageId = 1;
				for (int i = 0; i < items.length; i++) {
					String item = items[i];
					if (!TextUtils.isEmpty(item)) {
						Bundle bundle = new Bundle();

						bundle.putInt(BUNDLE_SELECTED_CATEGORY,
								selectedCategory.getId());
						if (rates != null) {
							// Indexed by i, not pageId, so a rate stays with the item at the same
							// comma position even when empty items are skipped.
							bundle.putString(NewSingleWallpaperFragment.BUNDLE_WALLPAPER_RATE, rates[i]);
						}
						bundle.putString(NewSingleWallpaperFragment.BUNDLE_WALLPAPER_BASE_URL, baseUrl);
						bundle.putString(NewSingleWallpaperFragment.BUNDLE_WALLPAPER_ITEM_ID, item);

						bundle.putInt(NewSingleWallpaperFragment.BUNDLE_ACTUAL_PAGE_ID, pageId);
						bundle.putInt(NewSingleWallpaperFragment.BUNDLE_MAX_PAGE_ID, itemsCount);

						fragments.add(new FragmentObject(getFragmentToShow(),
								String.format("%d/%d", pageId, itemsCount),
								bundle));

						pageId++;
					}
				}

			}

			// set fragments to set adapter
			fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),
					fragments);

			viewPager.setAdapter(fragmentAdapter);
		}
	}

	/**
	 * Overridable, so a subclass can supply its own fragment for every page.
	 */
	protected NewSingleWallpaperFragment getFragmentToShow() {
		return new NewSingleWallpaperFragment();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_wallpapers_pages, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
		} else if (itemId == R.id.action_go_to_categories) {
			NavUtils.navigateUpFromSameTask(this);
		} else if (itemId == R.id.action_go_to_favorites
				&& selectedCategory.getId() != StaticValues.BUNDLE_SAVED_ITEMS_CATEGORY) {
			Category category = new Category();
			category.setId(StaticValues.BUNDLE_SAVED_ITEMS_CATEGORY);

			showFavoriteCategory(category);
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	protected void showFavoriteCategory(Category category) {
		Intent i = new Intent(this, ImagePagerActivity.class);

		i.putExtra(BUNDLE_SELECTED_CATEGORY, category);

		startActivity(i);
	}

	public void goToPage() {
		Intent intent = new Intent(this, ActivityPageSelector.class);
		// itemsCount excludes empty items, so the selector's last page matches the last pager
		// page.
		intent.putExtra(ActivityPageSelector.MAX_VALUE, itemsCount);
		startActivityForResult(intent, REQUEST_CODE_PAGE_SELECTOR);
	}

	protected void onPageSelect() {
		if (editTextPageNumber != null) {
			boolean showPage = true;
			try {
				int pageNumber = Integer.parseInt(editTextPageNumber.getText()
						.toString());
				// The typed number is 1-based: page 3 selects index 2, without animation.
				if (pageNumber >= 1 && pageNumber <= itemsCount) {
					viewPager.setCurrentItem(pageNumber - 1, false);
				} else {
					showPage = false;
				}
			} catch (Exception e) {
				showPage = false;
			}

			if (!showPage) {
				DialogBundle bundle = new DialogBundle();
				bundle.setMessage(getString(R.string.dialog_message_incorrect_page_number));
				DialogManager
						.create(EDialogStyle.Information, this, bundle).show();
			}
		}

	}

	@Override
	public void onFileToSaveDirectorySelected(File directory) {
		NewSingleWallpaperFragment fragment = (NewSingleWallpaperFragment) fragmentAdapter
				.getItem(viewPager.getCurrentItem());
		if (fragment != null)
			fragment.onFileToSaveDirectorySelected(directory);
	}

	public int getIconResource() {
		return R.drawable.empty_photo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK
				&& requestCode == REQUEST_CODE_PAGE_SELECTOR) {
			// Selector pages are 1-based, so page 5 becomes index 4; a missing extra gives -2,
			// which onResume treats as no selection.
			mPageSelectorPage = data.getIntExtra(
					ActivityPageSelector.SELECTED_PAGE_ID, -1) - 1;
		}
		// Closing the selector without a result discards any pending page.
		if (resultCode == RESULT_CANCELED) {
			mPageSelectorPage = -1;
		}
	}
}
